package lxgl;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import jlx.LXColladaExporterFrame;
import jlx.LXDocument;
import jlx.LXPoint3d;

/**
 * Builds a COLLADA 1.4.1 document as an XMLObject tree: faces as one mesh with a lambert material
 * per face colour, a camera and a spot light per beam. Coordinates are feet with z up. The tree
 * is built in place, so lights and cameras may be added after createScene; every library is
 * inserted ahead of the scene element.
 */
public class LXColladaExporter {
	/**
	 * The document tree. Every library and the scene are children of it.
	 */
	XMLObject _root;
	XMLObject _visualScene = null;
	/**
	 * This is set by addNewLightToLibraryWithAngle. addInstanceOfCurrentLightWithLocation adds the
	 * FCOLLADA extra to it.
	 */
	XMLObject _currentLight = null;
	/**
	 * Ids run light0, light1 and so on. An instance always refers to the most recently added
	 * light, so each light must be instanced before the next one is added.
	 */
	int _lightCount = 0;
	int _cameraCount = 0;

	/**
	 * The flag (value 2) asking for a target node at the focus, named by an FCOLLADA extra.
	 */
	public static final int FCOLLADA_TARGETS = 2;

	public LXColladaExporter() {
		_root = new XMLObject("COLLADA");
		_root.addAttributeChild("xmlns", "http://www.collada.org/2005/11/COLLADASchema");
		_root.addAttributeChild("version", "1.4.1");
	}

	/**
	 * Builds the document for faces (plus the floor, backdrop, model and camera chosen in cef when
	 * it is not null). The third argument is not used. The caller adds the scene.
	 */
	public static LXColladaExporter exporterWithFaces(LXColladaExporterFrame cef, LXGLFaces faces, Object unused) {
		LXColladaExporter ex = new LXColladaExporter();
		ex.createTopAsset();
		if (cef != null) {
			// Model faces are merged into faces here, before addFaces writes them, so they share
			// the one mesh.
			cef.addModelFacesToFaces(faces);
		}
		// The visual scene must exist before addFaces, which adds the mesh node to it.
		ex.createVisualScene();
		ex.addFaces(faces);
		if (cef != null) {
			// The camera is added after the faces, so its node follows the mesh node in the scene.
			cef.addCamera(ex);
		}
		return ex;
	}

	/**
	 * As above, then adds the beams of doc as spot lights and creates the scene.
	 */
	public static LXColladaExporter exporterWithFaces(LXColladaExporterFrame cef, LXGLFaces faces, Object unused, LXDocument doc) {
		LXColladaExporter ex = exporterWithFaces(cef, faces, unused);
		// The lights library is created even when doc has no beams, so it sits ahead of the scene
		// element.
		ex.createLightsLibrary();
		doc.addBeamsToColladaExporter(ex);
		// The scene comes last. Any library created after this is still inserted ahead of it.
		ex.createScene();
		return ex;
	}

	public void createTopAsset() {
		// The 'Z' suffix is a literal, so the formatter must be set to UTC for the timestamp to be
		// correct.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = df.format(new Date());
		XMLObject asset = _root.addChild("asset");
		asset.addChild("created", now);
		asset.addChild("modified", now);
		XMLObject unit = asset.addChild("unit");
		unit.addAttributeChild("name", "foot");
		// One foot is 0.3048 metres.
		unit.addAttributeChild("meter", "0.3048");
		asset.addChild("up_axis", "Z_UP");
	}

	public void createLightsLibrary() {
		library("library_lights");
	}

	public void createCameraLibrary() {
		library("library_cameras");
	}

	public void createVisualScene() {
		// The visual scene is shared by the camera, light and mesh nodes, and its id is what
		// createScene points at.
		_visualScene = library("library_visual_scenes").addChild("visual_scene");
		_visualScene.addAttributeChild("id", "visual_scene");
		_visualScene.addAttributeChild("name", "scene");
	}

	public void createScene() {
		_root.addChild("scene").addChild("instance_visual_scene").addAttributeChild("url", "#visual_scene");
	}

	/**
	 * Writes the document as UTF-8; answers false when it could not be written.
	 */
	public boolean writeToFile(String fn) {
		return _root.writeXML(fn, null, false);
	}

	/**
	 * Adds a perspective camera (45 degree vertical field of view) at eye, looking at lookAt.
	 */
	public void createAndInstantiateDefaultCameraWithLocation(LXPoint3d eye, LXPoint3d lookAt, float zFar) {
		// Post-increment, so the first camera is camera0 and the count then names the next one.
		String id = "camera" + _cameraCount++;
		XMLObject cam = library("library_cameras").addChild("camera");
		cam.addAttributeChild("id", id);
		cam.addAttributeChild("name", id);
		XMLObject persp = cam.addChild("optics").addChild("technique_common").addChild("perspective");
		// With the aspect ratio fixed at 1, the horizontal field of view is also 45 degrees.
		persp.addChild("yfov", 45f);
		persp.addChild("aspect_ratio", 1f);
		persp.addChild("znear", 1f);
		persp.addChild("zfar", zFar);
		XMLObject node = addNode(id + "-node", eye, lookAt);
		node.addChild("instance_camera").addAttributeChild("url", "#" + id);
	}

	/**
	 * Adds a spot light to the library and makes it the current light. angle is the full cone in
	 * degrees; the colour is c scaled by level. Collada has no intensity, so the candela goes into
	 * the quadratic attenuation: 1 + d*d*75/candela, which gives full colour at 75 footcandles.
	 */
	public void addNewLightToLibraryWithAngle(float angle, Color c, float level, double candela, int flags) {
		String id = "light" + _lightCount++;
		_currentLight = library("library_lights").addChild("light");
		_currentLight.addAttributeChild("id", id);
		_currentLight.addAttributeChild("name", id);
		XMLObject spot = _currentLight.addChild("technique_common").addChild("spot");
		float[] rgb = c.getRGBColorComponents(null);
		// Only the colour is scaled, and alpha is dropped. Example: white at level 0.5 gives 0.5
		// 0.5 0.5.
		spot.addChild("color", numbers(new float[] { rgb[0] * level, rgb[1] * level, rgb[2] * level }));
		spot.addChild("constant_attenuation", 1f);
		spot.addChild("linear_attenuation", 0f);
		// A candela of zero or less gives no distance falloff. Example: 7500 candela gives 0.01,
		// so at 10 feet the attenuation is 1 + 100 * 0.01 = 2.
		spot.addChild("quadratic_attenuation", (candela > 0) ? (float) (75.0 / candela) : 0f);
		spot.addChild("falloff_angle", angle);
		spot.addChild("falloff_exponent", 0f);
	}

	/**
	 * Places the current light at loc aimed at focus. With FCOLLADA_TARGETS in flags a target node
	 * is also placed at focus and named in the light's FCOLLADA extra.
	 */
	public void addInstanceOfCurrentLightWithLocation(LXPoint3d loc, LXPoint3d focus, int flags) {
		// This names the light added last, so it must be called after its own
		// addNewLightToLibraryWithAngle.
		String id = "light" + (_lightCount - 1);
		XMLObject node = addNode(id + "-node", loc, focus);
		node.addChild("instance_light").addAttributeChild("url", "#" + id);
		if ((flags & FCOLLADA_TARGETS) != 0) {
			// _visualScene is set here, because addNode above creates it when missing.
			XMLObject target = _visualScene.addChild("node");
			target.addAttributeChild("id", id + "-target");
			target.addAttributeChild("name", id + "-target");
			target.addChild("translate", numbers(new float[] { focus.x(), focus.y(), focus.z() }));
			// The extra goes onto _currentLight, so the light being instanced must still be the
			// current one.
			XMLObject tech = _currentLight.addChild("extra").addChild("technique");
			tech.addAttributeChild("profile", "FCOLLADA");
			tech.addChild("target", "#" + id + "-target");
		}
	}

	/**
	 * Adds the triangles and quads of faces as one mesh, each colour entry starting a material
	 * (light grey before the first one); lines are skipped.
	 */
	void addFaces(LXGLFaces faces) {
		StringBuilder pos = new StringBuilder();
		StringBuilder nrm = new StringBuilder();
		// Insertion order keeps materials numbered in the order their colours first appear. Faces
		// of one colour share a set even when other colours come between them.
		LinkedHashMap<Color, StringBuilder> sets = new LinkedHashMap<Color, StringBuilder>();
		LinkedHashMap<Color, Integer> counts = new LinkedHashMap<Color, Integer>();
		// Faces that come before any colour entry get this light grey.
		Color color = Color.LIGHT_GRAY;
		int nv = 0;
		for (LXGLFace f : faces.faces()) {
			if (f instanceof LXGLFaceColor) {
				color = ((LXGLFaceColor) f).color();
				continue;
			}
			int fv = f.numberOfVertices();
			// Lines and points have fewer than three vertices. They add nothing to the vertex
			// buffers, so nv stays in step with the positions written.
			if (fv < 3) continue;
			for (int i = 0; i < fv; i++) {
				LXPoint3d v = f.vertexAt(i);
				LXPoint3d n = f.normalAt(i);
				pos.append(v.x()).append(' ').append(v.y()).append(' ').append(v.z()).append(' ');
				nrm.append(n.x()).append(' ').append(n.y()).append(' ').append(n.z()).append(' ');
			}
			if (!sets.containsKey(color)) {
				sets.put(color, new StringBuilder());
				counts.put(color, 0);
			}
			StringBuilder p = sets.get(color);
			// a quad is split as 0,1,2 and 0,2,3, as the vertex buffer does
			for (int t = 0; t < fv - 2; t++) {
				// Indices point into the shared position and normal arrays. Example: a quad
				// starting at nv=4 gives 4 5 6 and 4 6 7.
				int[] tri = { nv, nv + t + 1, nv + t + 2 };
				// Each index is written twice, once for VERTEX (offset 0) and once for NORMAL
				// (offset 1), because position and normal share an index.
				for (int k : tri) p.append(k).append(' ').append(k).append(' ');
			}
			// A fan of fv vertices gives fv-2 triangles, so a quad counts as 2.
			counts.put(color, counts.get(color) + fv - 2);
			nv += fv;
		}
		// With nothing drawable, no geometry, node, effect or material is written.
		if (nv == 0) return;
		XMLObject mesh = library("library_geometries").addChild("geometry");
		mesh.addAttributeChild("id", "faces-mesh");
		mesh.addAttributeChild("name", "faces");
		mesh = mesh.addChild("mesh");
		addSource(mesh, "faces-positions", pos, nv);
		addSource(mesh, "faces-normals", nrm, nv);
		XMLObject verts = mesh.addChild("vertices");
		verts.addAttributeChild("id", "faces-vertices");
		XMLObject vin = verts.addChild("input");
		vin.addAttributeChild("semantic", "POSITION");
		vin.addAttributeChild("source", "#faces-positions");
		XMLObject inst = _visualScene.addChild("node");
		inst.addAttributeChild("id", "faces-node");
		inst.addAttributeChild("name", "faces");
		inst = inst.addChild("instance_geometry");
		inst.addAttributeChild("url", "#faces-mesh");
		XMLObject bind = inst.addChild("bind_material").addChild("technique_common");
		int m = 0;
		for (Color c : sets.keySet()) {
			String mid = "material" + m++;
			XMLObject effect = library("library_effects").addChild("effect");
			effect.addAttributeChild("id", mid + "-effect");
			XMLObject tech = effect.addChild("profile_COMMON").addChild("technique");
			tech.addAttributeChild("sid", "common");
			// getRGBComponents includes alpha, so the diffuse colour has four values.
			float[] rgba = c.getRGBComponents(null);
			tech.addChild("lambert").addChild("diffuse").addChild("color", numbers(rgba));
			XMLObject mat = library("library_materials").addChild("material");
			mat.addAttributeChild("id", mid);
			mat.addAttributeChild("name", mid);
			mat.addChild("instance_effect").addAttributeChild("url", "#" + mid + "-effect");
			XMLObject tris = mesh.addChild("triangles");
			tris.addAttributeChild("material", mid);
			// This counts triangles, not indices. Each triangle has 6 numbers in p.
			tris.addAttributeChild("count", counts.get(c));
			addInput(tris, "VERTEX", "#faces-vertices", 0);
			addInput(tris, "NORMAL", "#faces-normals", 1);
			tris.addChild("p", sets.get(c).toString().trim());
			XMLObject im = bind.addChild("instance_material");
			im.addAttributeChild("symbol", mid);
			im.addAttributeChild("target", "#" + mid);
		}
	}

	void addSource(XMLObject mesh, String id, StringBuilder data, int count) {
		XMLObject src = mesh.addChild("source");
		src.addAttributeChild("id", id);
		XMLObject arr = src.addChild("float_array", data.toString().trim());
		arr.addAttributeChild("id", id + "-array");
		// Each vertex has three floats, so 10 vertices give an array count of 30.
		arr.addAttributeChild("count", count * 3);
		XMLObject acc = src.addChild("technique_common").addChild("accessor");
		acc.addAttributeChild("source", "#" + id + "-array");
		acc.addAttributeChild("count", count);
		acc.addAttributeChild("stride", 3);
		for (String axis : new String[] { "X", "Y", "Z" }) {
			XMLObject param = acc.addChild("param");
			param.addAttributeChild("name", axis);
			param.addAttributeChild("type", "float");
		}
	}

	void addInput(XMLObject parent, String semantic, String source, int offset) {
		XMLObject in = parent.addChild("input");
		in.addAttributeChild("semantic", semantic);
		in.addAttributeChild("source", source);
		in.addAttributeChild("offset", offset);
	}

	/**
	 * Adds a node to the visual scene placed at eye with its -z axis toward at and z up (y up
	 * when looking straight up or down).
	 */
	XMLObject addNode(String id, LXPoint3d eye, LXPoint3d at) {
		if (_visualScene == null) createVisualScene();
		XMLObject node = _visualScene.addChild("node");
		node.addAttributeChild("id", id);
		node.addAttributeChild("name", id);
		// Looking straight up or down makes the z up vector parallel to the view, so y is used as
		// up instead.
		boolean vertical = (eye.x() == at.x()) && (eye.y() == at.y());
		node.addChild("lookat", numbers(new float[] { eye.x(), eye.y(), eye.z(), at.x(), at.y(), at.z(),
				0f, vertical ? 1f : 0f, vertical ? 0f : 1f }));
		return node;
	}

	/**
	 * Answers the library element with this name, creating it ahead of the scene if needed.
	 */
	XMLObject library(String name) {
		// Reusing an existing library keeps one element per name, however many lights or cameras
		// are added.
		XMLObject lib = _root.oneChildWithIdent(name);
		if (lib == null) {
			lib = new XMLObject(_root, name);
			XMLObject scene = _root.oneChildWithIdent("scene");
			// A new library goes just before the scene, or at the end when there is no scene yet,
			// so the scene element always stays last.
			int at = (scene == null) ? _root.children().size() : _root.children().indexOf(scene);
			_root.children().insertElementAt(lib, at);
		}
		return lib;
	}

	/**
	 * Values are space separated with no trailing space. Example: {1, 0.5} gives "1.0 0.5".
	 */
	static String numbers(float[] v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(v[i]);
		}
		return sb.toString();
	}
}
