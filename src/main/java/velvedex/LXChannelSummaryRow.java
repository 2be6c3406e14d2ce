/*
 * Adapts a channel part to a report row: cell lookups go to the part with the report document's
 * database manager, and edits to the "patch" cell go back to the report to repatch that part.
 */
package velvedex;

import jlx.LXChannelSummaryReport;
import jlx.LXReportRow;

public class LXChannelSummaryRow implements LXReportRow {
		public LXChannelPart part;
		public LXChannelSummaryReport owner;

		public LXChannelSummaryRow(LXChannelPart p, LXChannelSummaryReport csr) {
			part = p;
			owner = csr;
		}

		public static LXChannelSummaryRow channelSummaryRowWithPart(LXChannelPart p, LXChannelSummaryReport csr) {
			LXChannelSummaryRow rr = new LXChannelSummaryRow(p, csr);
			return rr;
		}

		@Override
		public String infoForKey(String key) {
			return part.infoForKey(key, owner.document().databaseManager());
		}
		
		@Override
		public String reportInfoForKey(String key) {
			return infoForKey(key);
		}
		
		@Override
		public boolean canEditCellForKey(String key) {
			return true;
		}
		
		/**
		 * Edits under any other key are ignored.
		 */
		@Override
		public void setReportValueForKey(String value, String key) {
			if (key.equals("patch"))
				owner.patchToPart(value, part);
		}
	}
