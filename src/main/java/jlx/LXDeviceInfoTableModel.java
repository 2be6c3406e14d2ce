/*
 * Presents the active profile of an LXDeviceInfo as a six-column Swing table, one row per channel,
 * with columns for offset, subindex, resolution, key, min and max. Reads go through the device
 * info's passthrough accessors. Edits write straight into the LXDeviceChannel objects, and a full
 * table refresh is fired whenever an edit can change other cells.
 */
package jlx;

import ALVIDOR.XMLObject;

import javax.swing.table.AbstractTableModel;

public class LXDeviceInfoTableModel extends AbstractTableModel {

	LXDeviceInfo _info;
   
	/* ACCESSORS */
    	   
   public LXDeviceInfo deviceInfo () { 
      return _info; 
   }
   
   public void setDeviceInfo (LXDeviceInfo di) {
      _info = di; 
      // Rows depend entirely on the device info, so swapping it refreshes the whole table.
      fireTableDataChanged();
   }
      
   /* TABLEMODEL OVERRIDE */
      
   public int getRowCount() {
      LXDeviceInfo di = deviceInfo();
      if (di != null) {
         return di.numberOfDeviceChannels();
      }
      // No device info means an empty table.
      return 0;
   }

   public int getColumnCount() {
      return 6;
   }

   public Object getValueAt(int row, int column) {
      LXDeviceInfo di = deviceInfo();
      if (di != null) {
         LXDeviceChannel dc = di.deviceChannelAtIndex(row);
         switch (column) {
            case 0: /* offset */
               return dc.offset();
            case 1: /* subindex */
               // A negative stored subindex is shown as the profile default, the same rule
               // subIndexForDeviceChannelIndex uses.
               int ri = dc.subindex();
               if (ri >= 0) {
                  return ri;
               }
               else {
                  return di.deviceChannels().defaultSubindexForDeviceChannel(dc);
               }
            case 2: /* resolution */
               return dc.resolution;
            case 3: /* key */
               return di.humanKeyForIndex(row);
            case 4: /* min */
               return dc.min();
            case 5: /* max */
               return dc.max();
            }
      }
      return null;
   }

   public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex == 0) { // offset column is read-only
         return false;
      }
      else {
         // The other columns are editable only when JLXFrame.hasFeatures returns true.
         return JLXFrame.hasFeatures();
      }
   }

   public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      LXDeviceInfo di = deviceInfo();
      LXDatabaseManager dbm = di.owner().owner().databaseManager();
      if (di != null) {
         LXDeviceChannel dc = di.deviceChannelAtIndex(rowIndex);
         String vs = aValue.toString();
         int nsi = 0;
         String hk;
         switch (columnIndex) {
            case 0: /* offset */
               dc.setOffset(XMLObject.safeParseInt(vs));
               break;
            case 1: /* subindex */
               nsi = XMLObject.safeParseInt(vs);
               dc.setSubindex(nsi);
               // Changing the subindex also resets the key when the database knows a name for that
               // subindex; a refresh follows because the key column may change.
               hk = dbm.humanKeyForSubindex(nsi);
               if (hk != null) {
                  dc.setKey(dbm.keyForHumanKey(hk));
               }

               fireTableDataChanged();
               break;
            case 2: /* resolution */
               dc.resolution = XMLObject.safeParseInt(vs);
               // Only 1 and 2 are kept, and any other number, such as 3 or 0, becomes 1. Offsets
               // are then reassigned for the whole active profile.
               if (dc.resolution != 2 && dc.resolution != 1) {
                  dc.resolution = 1;
               }
               di.deviceChannels().autoAssignOffsets();
               fireTableDataChanged();
               break;
            case 3: /* key */
               String ks = dbm.keyForHumanKey(vs);
               // Typed text that is not a known human key is stored as the key itself, and the
               // subindex is then recomputed from the new key.
               if (ks == null)
                  ks = vs;
               dc.setKey(ks);
               int si = di.deviceChannels().defaultSubindexForDeviceChannel(dc, ks);
               dc.setSubindex(si);
               fireTableDataChanged();
               break;
            case 4: /* min */
               // Min and max edits change only their own cell, so no refresh is fired.
               dc.setMin(XMLObject.safeParseFloat(vs));
               break;
            case 5: /* max */
               dc.setMax(XMLObject.safeParseFloat(vs));
               break;

         }
      }
   }

   public String getColumnName(int column) {
      switch (column) {
         case 0: /* offset */
            return "+";
         case 1: /* subindex */
            return ".";
         case 2: /* resolution */
            return "R";
         case 3: /* key */
            return "Key";
         case 4: /* min */
            return "Min";
         case 5: /* max */
            return "Max";
         default:
            return null;
      }
   }
}
