/*
 * Imports fixture placements from stage plugin XML into the document's current layer. The file
 * reader checks that the root is a Stage element, and the stage walk visits every Fixture in every
 * Layer. For each fixture, the fixture step either updates a light found by its id or creates a
 * new one. It then sets the light's key, location, channel and address info, rotation and beam
 * color. After the walk, the document is grown to fit only if at least one fixture matched a
 * library entry.
 */
package jlx;

import ALVIDOR.XMLObject;
import ALVIDOR.XMLObserver;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class LXStagePluginImEx implements XMLObserver {

	/**
	 * Document whose key, world, layers and view the import reads and writes.
	 */
	LXDocument _document;

	public LXStagePluginImEx(LXDocument d) {
		super();
		_document = d;
	}

	public LXDocument lxdocument() {
		return (_document);
	}

	/**
	 * Progress callback for readXML; ignored.
	 */
	public void xmlParseProgressUpdate() {
	}

	public void importStagePluginDataFromFile(File fn) {
		XMLObject r = XMLObject.readXML(fn, this);
		if (r != null) {
			if (r.getIdent().equals("Stage")) {
				importStagePluginDataFromStageRoot(r);
			} else {
				System.out.println("Not a stage plugin file");
			}
		} else {
			// The XML didn't parse
			System.out.println("Invalid stage plugin xml");
		}
	}

	public void importStagePluginDataFromStageRoot(XMLObject r) {
		boolean fixtureFound = false;
		@SuppressWarnings("unchecked")
		Vector<XMLObject> larr = r.query("<Stage><Layers><Layer>");
		if (larr.size() > 0) {
			Enumeration<XMLObject> en = larr.elements();
			while (en.hasMoreElements()) {
				XMLObject lr = en.nextElement();
				@SuppressWarnings("unchecked")
				Vector<XMLObject> farr = lr.query("<Layer><Fixture>");
				if (farr.size() > 0) {
					Enumeration<XMLObject> enn = farr.elements();
					while (enn.hasMoreElements()) {
						XMLObject fo = enn.nextElement();
						if (importStagePluginDataFromFixtureRoot(fo)) {
							fixtureFound = true;
						}
					}
				}
				// Repaint happens once per layer, after its fixtures are handled.
				lxdocument().view().repaint();
			}
		}
		if (!fixtureFound) {
			System.out.println("Fixture not found");
		} else {
			// expand document to fit
			lxdocument().expandDocumentSizeToMatchContents();
		}
	}

	public boolean importStagePluginDataFromFixtureRoot(XMLObject fo) {
		boolean rb = false;
		// only fixtures marked for export are imported
		XMLObject fxo = fo.queryOne("<Fixture><LXB-Export>");
		if (fxo != null && fxo.getIntData() == 1) {
			XMLObject lfo = fo.queryOne("<Fixture><LibraryFixture>");
			if (lfo != null) {
				// A library name with no key entry is reported and skipped; a found key makes the
				// method return true even if no light is placed.
				String key = lxdocument().key()
						.keyIDForEntryWithName(lfo.getData());
				if (key != null) {
					rb = true;
					XMLObject fio = fo
							.queryOne("<Fixture><LXB_UUID>");
					String targetuuid = null;
					LXLight target = null;
					boolean existing = false;
					LXLayerManager lmgr = lxdocument().layers();
					if (fio != null) {
						targetuuid = fio.getData();
						// Only ids of 36 characters or containing # are looked up; only a
						// 36-character id is given to a newly created light.
						if (targetuuid.length() == 36
								|| targetuuid.indexOf("#") >= 0) {
							target = lmgr.lightForID(fio.getData());
							if (target != null) {
								existing = true;
							}
						}
					}
					XMLObject loco = fo.queryOne("<Fixture><Location>");
					if (loco != null) {
						float x = 0;
						float y = 0;
						XMLObject coobj = loco.queryOne("<Location><x>");
						if (coobj != null) {
							x = lxdocument().world()
									.xFromString(coobj.getData());
						}
						coobj = loco.queryOne("<Location><y>");
						if (coobj != null) {
							y = lxdocument().world()
									.yFromString(coobj.getData());
						}
						// A light is only created when Location is present; without it, Rotation
						// and Color apply only to a light found by id.
						if (target == null) {
							// we don't have a fixture for this yet
							target = new LXLight(lmgr.currentLayer());
							if (targetuuid != null && targetuuid.length() == 36) {
								target.setUUID(targetuuid);
							}
						}
						target.setKeyID(key);
						target.connectKeyEntry(); // Re-establish our fixture
						// pointer
						target.setLocation(x, y);
						// Lights found by id are not added again; new ones go to the current
						// layer.
						if (!existing) {
							lmgr.currentLayer().addObject(target);
						}
						String idata = null;
						coobj = fo.queryOne("<Fixture><channel_id>");
						if (coobj != null) {
							idata = coobj.getData();
							// Channel and address are stored as info under chan and dim only when
							// non-empty.
							if (idata != null
									&& !CTStringUtil.isEmptyString(idata)) {
								target.setInfoForKey(idata, "chan");
							}
						}
						coobj = fo.queryOne("<Fixture><Address>");
						if (coobj != null) {
							idata = coobj.getData();
							if (idata != null
									&& !CTStringUtil.isEmptyString(idata)) {
								target.setInfoForKey(idata, "dim");
							}
						}
					}
					loco = fo.queryOne("<Fixture><Rotation>");
					if (loco != null && target != null) {
						float rx = 0;
						float ry = 0;
						float rz = 0;
						XMLObject coobj = loco.queryOne("<Rotation><x>");
						if (coobj != null) {
							rx = coobj.getFloatData();
						}
						coobj = loco.queryOne("<Rotation><y>");
						if (coobj != null) {
							ry = coobj.getFloatData();
						}
						coobj = loco.queryOne("<Rotation><z>");
						if (coobj != null) {
							rz = coobj.getFloatData();
						}
						// Heading <0,1,0> is rotated by the fixture's x, y and z angles; for rz 90
						// and no x or y, theta becomes PI/2 and the rotation 90 degrees.
						LXSphericalPoint tspt = new LXSphericalPoint(
								Math.toRadians(0), 0, 1); // <0,1,0>
						tspt = LXSphericalPoint.sphericalPointFromPointWithRotation(
								tspt, rx, ry, rz, false);
						// only theta is used for the light's rotation
						target.setRotation((float) Math.toDegrees(tspt.theta()));
					}
					loco = fo.queryOne("<Fixture><LXB_COLOR>");
					if (loco != null && target != null) {
						// Read the color so we can apply RGB values to it
						float r = 0;
						float g = 0;
						float b = 0;
						XMLObject coobj = loco.queryOne("<LXB_COLOR><r>");
						if (coobj != null) {
							r = coobj.getFloatData();
						}
						coobj = loco.queryOne("<LXB_COLOR><g>");
						if (coobj != null) {
							g = coobj.getFloatData();
						}
						coobj = loco.queryOne("<LXB_COLOR><b>");
						if (coobj != null) {
							b = coobj.getFloatData();
						}
						// Components are read as 0 to 1 and truncated after scaling, so 0.5 gives
						// 127; a missing component is 0, and one that scales outside 0 to 255
						// makes the Color constructor throw IllegalArgumentException.
						Color ltc = new Color((int) (r * 255),
								(int) (g * 255), (int) (b * 255));
						String clrstr = LXColorEntry.stringWithColor(ltc);
						target.colorizeBeamWith(clrstr);
					}
				} else {
					System.out.println("Can't find library fixture "
							+ lfo.getData());
				}
			}
		}
		return (rb);
	}

}
