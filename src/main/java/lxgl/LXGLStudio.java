/*
 * Builds and draws a studio scene for OpenGL rendering. Lights and document geometry come from an
 * LXGLStudioDataProvider, a model mesh is loaded from a classpath resource, and a tiled floor and
 * backdrop are generated from the stage edges. Settings are read from, and written back to, a
 * string dictionary that uses the same keys both ways. Lights are null until
 * initializeWithProducer or updateWithProducer runs, so every light query depends on one of them
 * being called first. Drawing writes all geometry into a vertex buffer once and records the vertex
 * count; later draws replay that cached data until prepareForRendering or a buffer overflow clears
 * the count.
 */
package lxgl;

import ALVIDOR.XMLObject;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.Hashtable;

import jlx.GraphicUtil;
import jlx.LXColorEntry;
import jlx.LXPoint3d;

/**
 * Provides a standard studio setup (floor, cyc, model, lights and camera)
 */
public class LXGLStudio implements LXGLImageMakerSceneDrawer {
	/**
	 * Every light accessor below delegates here, so calling any of them before a producer has
	 * filled this throws.
	 */
	LXGLLights lights;
	/**
	 * Rotation and translation are baked into the vertices at load time, so later changes to the
	 * model placement fields only take effect after setupModel runs again.
	 */
	LXGLFaces model;
	LXGLFaces docFaces;

	public String modelName;

	/**
	 * Model placement; it is applied once, when the model is loaded.
	 */
	float modelPtX=0f;
	float modelPtY=0f;
	float modelPtZ=0f;
	float modelRotate=0f;
	/**
	 * Rotates the floor and backdrop about the origin, both for drawing and for the extent
	 * calculation; a value of exactly zero takes the cheaper unrotated paths.
	 */
	float stageRotate=0f;

	Color modelColor;

	Color floorColor;
	Color cycColor;

	public LXGLVector cameraPosition;
	public LXGLVector cameraLookAt;
	public LXGLVector cameraUp;

	public float cameraFOV;
	public float cameraAspect;
	public float cameraFCScale;
	public boolean cameraLimitExposure;

	/**
	 * srEdge is the minimum x and slEdge the maximum x; usEdge is the y of the backdrop plane, and
	 * dsEdge is negated to give the minimum y. With the defaults the stage spans x -15..15 and y
	 * -5..20.
	 */
	float srEdge;
	float slEdge;
	float usEdge;
	float dsEdge;

	/**
	 * Top z of the backdrop; the backdrop rises from z 0 to this height.
	 */
	float bkgndHeight;

	boolean showFloor;
	boolean showCyc;
	boolean showModel;
	boolean showDocObjects;
	
	/**
	 * Vertex count from the last draw that did not overflow; zero forces the scene to be rebuilt
	 * on the next draw.
	 */
	int cachedCount;

	//how far objects fit into scene...
	LXGLCubeSpace _contentextent = null;
	//how relatively large objects themselves are
	LXGLCubeSpace _docobjectsextent = null;
	
	/**
	 * Depth passed to divideFaces, together with 0.25, when document objects are subdivided.
	 */
	static int MAX_GLFACES_RECURSION = 7;

	public LXGLStudio() {
		this.initDefaultProperties();
	}

	/**
	 * Defaults are applied first; the dictionary pass then replaces each field it reads, so only
	 * fields it never touches, such as cameraUp and cameraAspect, keep their defaults.
	 */
	public LXGLStudio(Hashtable<String,String> dict) {
		this.initDefaultProperties();
		this.setupPropertiesWithDictionary(dict);
	}
	
	public void initDefaultProperties () {
		srEdge = -15f;
		slEdge = 15f;
		usEdge = 20f;
		dsEdge = 5f;

		bkgndHeight = 20f;

		showFloor = true;
		showCyc = true;
		showModel = true;
		showDocObjects = true;

		cachedCount = 0;

		//camera setup
		cameraPosition = new LXGLVector(0f,-25f,6f);
		cameraLookAt = new LXGLVector(0f,0f,5f);
		cameraUp = new LXGLVector(0f,0f,1f);

		cameraFOV = 45f;
		cameraAspect = 1f;
		cameraFCScale = 75f;
		cameraLimitExposure = false;

		modelName = "figures";
    modelColor = Color.WHITE;

		floorColor = Color.DARK_GRAY;
    cycColor = Color.WHITE;
	}

	/**
	 * sets all studio properties from the dictionary...no particular checking
	 */
	public void setupPropertiesWithDictionary(Hashtable<String,String> dict) {

		// Each key is assigned unconditionally, whether or not it is present in the dictionary.
		float x,y,z;
		//camera position
		x = XMLObject.safeParseFloat(dict.get("camera_x"));
		y = XMLObject.safeParseFloat(dict.get("camera_y"));
		z = XMLObject.safeParseFloat(dict.get("camera_z"));
		this.cameraPosition = new LXGLVector(x,y,z);

		//camera look at
		x = XMLObject.safeParseFloat(dict.get("lookat_x"));
		y = XMLObject.safeParseFloat(dict.get("lookat_y"));
		z = XMLObject.safeParseFloat(dict.get("lookat_z"));
		this.cameraLookAt=new LXGLVector(x,y,z);

		//aperature
		this.cameraFOV = XMLObject.safeParseFloat(dict.get("camera_ap"));
		//threshold
		this.cameraFCScale = XMLObject.safeParseFloat(dict.get("threshold"));
		//clamp iris
		this.cameraLimitExposure = XMLObject.parseBoolean(dict.get("clamp_iris"));

		this.slEdge = XMLObject.safeParseFloat(dict.get("sl_edge"));
		this.srEdge = XMLObject.safeParseFloat(dict.get("sr_edge"));
		this.usEdge = XMLObject.safeParseFloat(dict.get("us_edge"));
		this.dsEdge = XMLObject.safeParseFloat(dict.get("ds_edge"));

		this.bkgndHeight = XMLObject.safeParseFloat(dict.get("back_ht"));

		this.showFloor = XMLObject.parseBoolean(dict.get("show_floor"));
		this.showCyc = XMLObject.parseBoolean(dict.get("show_cyc"));
		this.showModel = XMLObject.parseBoolean(dict.get("show_model"));
		this.showDocObjects = XMLObject.parseBoolean(dict.get("show_doc_objects"));

		this.modelPtX = XMLObject.safeParseFloat(dict.get("model_x"));
		this.modelPtY = XMLObject.safeParseFloat(dict.get("model_y"));
		this.modelPtZ = XMLObject.safeParseFloat(dict.get("model_z"));
		this.modelRotate = XMLObject.safeParseFloat(dict.get("model_r"));
		this.stageRotate = XMLObject.safeParseFloat(dict.get("stage_r"));
		// Stored without the ".faces" suffix, which setupModel appends.
		this.modelName = dict.get("LXGLmodel_name");

    this.modelColor = LXColorEntry.colorWithString(dict.get("model_color"));

    this.floorColor = LXColorEntry.colorWithString(dict.get("floor_color"));
    this.cycColor = LXColorEntry.colorWithString(dict.get("cyc_color"));
		
	}

	/**
	 * sets the passed dictionary to all of the specific keys that maintain
	 * studio settings...useful for saving these values for a later recall
	 */
	public void synchronizeDictionary(Hashtable<String,String> dict,
	                                  Point location, Dimension size) {

		// Writes the same keys that setupPropertiesWithDictionary reads, so a save followed by a
		// load restores these fields. modelName must be non-null here, because Hashtable rejects
		// null values.
		dict.put("camera_x",Float.toString(this.cameraPosition.x));
		dict.put("camera_y",Float.toString(this.cameraPosition.y));
		dict.put("camera_z",Float.toString(this.cameraPosition.z));

		dict.put("lookat_x",Float.toString( (this.cameraLookAt.x)));
		dict.put("lookat_y",Float.toString( (this.cameraLookAt.y)));
		dict.put("lookat_z",Float.toString( (this.cameraLookAt.z)));

		dict.put("camera_ap", Float.toString(this.cameraFOV));
		dict.put("threshold", Float.toString(this.cameraFCScale));
		//clamp iris
		dict.put("clamp_iris", XMLObject.booleanDataString(this.cameraLimitExposure));

		dict.put("sl_edge", Float.toString(this.slEdge));
		dict.put("sr_edge", Float.toString(this.srEdge));
		dict.put("us_edge", Float.toString(this.usEdge));
		dict.put("ds_edge", Float.toString(this.dsEdge));

		dict.put("back_ht", Float.toString(this.bkgndHeight));

		dict.put("show_floor", XMLObject.booleanDataString(this.showFloor));
		dict.put("show_cyc", XMLObject.booleanDataString(this.showCyc));
		dict.put("show_model", XMLObject.booleanDataString(this.showModel));
		dict.put("show_doc_objects", XMLObject.booleanDataString( this.showDocObjects));

		dict.put("model_x", Float.toString( this.modelPtX));
		dict.put("model_y", Float.toString( this.modelPtY));
		dict.put("model_z", Float.toString( this.modelPtZ));
		dict.put("model_r", Float.toString( this.modelRotate));
		dict.put("stage_r", Float.toString( this.stageRotate));
		dict.put("LXGLmodel_name", this.modelName);

    dict.put("model_color", LXColorEntry.stringWithColor(this.modelColor));

    dict.put("floor_color", LXColorEntry.stringWithColor(this.floorColor));
    dict.put("cyc_color", LXColorEntry.stringWithColor(this.cycColor));
		
		// The modelFrame keys record the window frame; they are not read back by this class.
		// location and size must be non-null.
		dict.put("modelFrame_x", Integer.toString(location.x));
    dict.put("modelFrame_y", Integer.toString(location.y));

    dict.put("modelFrame_w", Integer.toString(size.width));
    dict.put("modelFrame_h", Integer.toString(size.height));

	}
	
	/**
	 * Generates a projection matrix given a fov in degrees and a point where
	 * the camera is located
	 */
	public LXGLMatrix projectionMatrix(float fov, LXGLVector pt) {
		// The far plane is the distance from the eye to the farthest corner of the content extent,
		// plus a margin of 1, with the near plane fixed at 2. With no extent the distance falls
		// back to 50, giving a far plane of 51.
		float farz
		  = this.farZFromPoint(new LXPoint3d(pt.x,pt.y,pt.z));
	  LXGLMatrix pmat
		  = new LXGLMatrix(fov,this.cameraAspect,2f,farz + 1f);
	  return pmat;
	}
	
	/**
	 * Use this projection
	 */
	public LXGLMatrix projectionMatrix() {
	  return this.projectionMatrix(this.cameraFOV, this.cameraPosition);
	}

	/**
	 * Use this model view
	 */
	public LXGLMatrix modelViewMatrix() {
		LXGLVector eye = this.cameraPosition;
    LXGLVector at = this.cameraLookAt;
    LXGLVector up = this.cameraUp;
    return new LXGLMatrix(eye, at, up);
	}

	public float shadowFactor() {
		return 0.25f;
	}
	
	/**
	 * Works as the f limit for the full scene
	 */
	public float uniformFLimit() {
		// Clamping the iris lowers the scene's f limit from 3 to 1.
		if (this.cameraLimitExposure == true) {
		  return 1f;
		} else {
	    return 3f;
		}
	}
	
	/**
	 * Works as the f function for the full scene,
	 * which denoted the threshold setting
	 */
	public float uniformFCScale() {
	  return this.cameraFCScale;
	}
	
	/**
	 * answers the number of lights available
	 */
	public int numberOfLights() {
		return this.lights.numberOfLights();
	}
	
	public double uniformCaneldaUsingReference(int ltref) {
		return this.lights.lightCandelaAt(ltref);
	}
	
	public float uniformFalloffUsingReference(int ltref) {
		return this.lights.lightFalloffAt(ltref);
	}

  public float uniformShadowBiasUsingReference(int ltref) {
    return this.lights.lightShadowBiasAt(ltref);
  }
	
	public float spotCutoffUsingReference(int ltref) {
	  return this.lights.lightAngleAt(ltref);
	}
	
	public float[] lightColorUsingReference(int ref) {
		return this.lights.lightColorAt(ref);
	}
	
	public LXGLVector lightPositionUsingReference(int ltref) {
		return this.lights.lightPositionAt(ltref);
	}

	/** 
	 * answers the point the light at the given reference is focused on
	*/
	public LXGLVector lightFocusUsingReference(int ltref) {
		return this.lights.lightFocusAt(ltref);
	}
	
	/**
	 * Designed to setup matrices for the light to render shadows
	 */
	public LXGLMatrix projectionMatrixUsingReference(int ltref) {
		// The spot cutoff is doubled to form the full field of view, so a cutoff of 30 gives a
		// 60-wide frustum that covers the whole beam.
		float spang = 2f * this.spotCutoffUsingReference(ltref);
		LXGLVector plight = this.lightPositionUsingReference(ltref);
		return this.projectionMatrix(spang, plight);
	}

	/**
	 * Designed to setup matrices for the light to render shadows
	 */
	public LXGLMatrix modelViewMatrixUsingReference(int ltref) {
		LXGLVector lteye = this.lightPositionUsingReference(ltref);
    LXGLVector ltat = this.lightFocusUsingReference(ltref);
    LXGLVector ltup;
    // When the light points straight up or down, a z up vector is parallel to the view direction
    // and the look-at basis degenerates, so y is used instead.
    if ((lteye.y == ltat.y) && (lteye.x == ltat.x)) {
      //the up vector
      ltup = new LXGLVector(0f,1f,0f);
    } else {
      //the up vector
      ltup = new LXGLVector(0f,0f,1f);
    }

		//the model view
    return new LXGLMatrix(lteye, ltat, ltup);
	}
	
	/**
	 * answers a beam texture given a light reference
	 */
	public LXGLBeamTexture beamTextureUsingReference(int ltref) {
	  return this.lights.beamTextureAt(ltref);
	}
	
	/**
	 * Use this to load a model from the jar without processing lighting
	 */
	public void setupModelWithName(String mname) {
		// If the resource is missing, nothing changes here; after setupModel, that leaves model
		// null, and drawing skips it.
		InputStream ms = this.getClass().getResourceAsStream("/models/"+mname);
		if (ms != null) {
			LXGLFaces mfaces = new LXGLFaces();
	    mfaces.addFace(new LXGLFaceColor(this.modelColor));
	    mfaces.addFacesFromStream(ms);
	    this.model=mfaces;
	    // Rotating before translating spins the model about its own origin and then places it. The
	    // reverse order would swing it around the stage origin.
	    this.model.rotateAboutOrigin(this.modelRotate);
	    this.model.translateBy(this.modelPtX,this.modelPtY,this.modelPtZ);
	    // Normals are found after the transforms, so they match the final vertex positions.
	    this.model.findNormals();
		}
	}

	/**
	 * Clears the current model and loads the one named by modelName
	 * from the jar
	 */
	public void setupModel() {
		// Cleared first, so a failed load leaves no stale model behind.
		model = null;
		this.setupModelWithName(this.modelName+".faces");
		
	}

	/**
	 * sets up the lights and document objects from the producer, loads
	 * the model and finds the extent of the scene contents
	 */
	public void initializeWithProducer(LXGLStudioDataProvider producer) {
		this.lights = new LXGLLights();
		producer.updateLXGLLights(this.lights);
		// Document faces are built only when shown. The extent is measured before subdivision,
		// which splits faces into smaller pieces for lighting.
		if (this.showDocObjects == true) {
		  LXGLFaces nfs = new LXGLFaces();
			producer.writeObjectsToLXGLFaces(nfs);
	  	// This same object later becomes the content extent, which findContentsExtent enlarges in
	  	// place.
	  	this._docobjectsextent = nfs.addToCubeSpace(new LXGLCubeSpace());
			nfs.divideFaces(MAX_GLFACES_RECURSION,0.25f);
			this.docFaces=nfs;
		} else {
			this.docFaces = null;
			this._docobjectsextent = null;
		}
		// The model must be loaded before findContentsExtent, which reads it.
		this.setupModel();
		this.findContentsExtent();
	}

	/**
	 * Only the lights are rebuilt; geometry, extent and the cached vertex count stay as they were.
	 * A null producer leaves an empty light set.
	 */
	public void updateWithProducer(LXGLStudioDataProvider producer) {
		this.lights = new LXGLLights();
		if (producer != null) {
			producer.updateLXGLLights(this.lights);
		}
	}

	/**
	 * Finds the extent of everything shown in the scene: document objects,
	 * model, cyc and floor
	 */
	public void findContentsExtent() {
		LXGLCubeSpace cs;
		if (this._docobjectsextent != null) {
			cs = this._docobjectsextent;
		} else {
			cs = new LXGLCubeSpace();
		}
	  // Without a visible model, a placeholder box from -3 to 6 in x and y at z 0 keeps the extent
	  // non-empty.
	  if (this.showModel & this.model != null) {
	  	this.model.addToCubeSpace(cs);
	  } else {
	    cs.addMax(6f,6f,0f);
      cs.addMin(-3f,-3f,0f);
	  }

    LXPoint3d mpt = new LXPoint3d(0f, 0f, 0f);
    LXPoint3d npt = new LXPoint3d(0f, 0f, 0f);

	  if (this.showCyc) {
	  	// When rotated, two opposite corners are rotated and the component-wise min and max of the
	  	// pair are added to the extent.
	  	if (this.stageRotate == 0f) {
	    	cs.addMax(this.slEdge,this.usEdge,this.bkgndHeight);
	    	cs.addMin(this.srEdge,-(this.dsEdge),0f);
	  	} else {
	  		mpt.setLocation(this.slEdge, this.usEdge, this.bkgndHeight);
	  		mpt.rotateAboutOrigin(this.stageRotate);
	  		npt.setLocation(this.srEdge, -(this.dsEdge), 0f);
	  		npt.rotateAboutOrigin(this.stageRotate);
	  		float ax, ay, az;
	  		ax = Math.max(mpt.x(),npt.x());
	  		ay = Math.max(mpt.y(),npt.y());
	  		az = Math.max(mpt.z(),npt.z());
	    	cs.addMax(ax,ay,az);
	      ax = Math.min(mpt.x(),npt.x());
	      ay = Math.min(mpt.y(),npt.y());
	      az = Math.min(mpt.z(),npt.z());
	    	cs.addMin(ax,ay,az);
	  	}
	  }
	  
	  // The floor adds the same x/y footprint as the cyc, but at z 0.
	  if (this.showFloor) {
	  	if (this.stageRotate == 0f) {
	  	  cs.addMax(this.slEdge,this.usEdge,0f);
	  	  cs.addMin(this.srEdge,-(this.dsEdge),0f);
	  	} else {
	  		mpt.setLocation(this.slEdge, this.usEdge, 0f);
	  		mpt.rotateAboutOrigin(this.stageRotate);
	  		npt.setLocation(this.srEdge, -(this.dsEdge), 0f);
	  		npt.rotateAboutOrigin(this.stageRotate);
	  		float ax, ay, az;
	  		ax = Math.max(mpt.x(),npt.x());
	  		ay = Math.max(mpt.y(),npt.y());
	  		az = Math.max(mpt.z(),npt.z());
	  	  cs.addMax(ax,ay,az);
	      ax = Math.min(mpt.x(),npt.x());
	      ay = Math.min(mpt.y(),npt.y());
	      az = Math.min(mpt.z(),npt.z());
	  	  cs.addMin(ax,ay,az);
	  	}
	  }
	  
	  this._contentextent = cs;
	}

	/**
	 * Makes use of the content extent to generate a sufficiently large far 
	 * point from which to generate a projection from the input point
	 */
	public float farZFromPoint(LXPoint3d pt) {
  	// Zero, whether from a missing extent or a degenerate one, falls back to 50 so the projection
  	// never gets a collapsed far plane.
  	double d = 0.0;
    if (this._contentextent != null) {
    	d = this._contentextent.farthestCornerToPoint(pt);
    }
    if (d == 0d) {
    	d = 50.0;
    }
    float fd = (float)d;
		return fd;
	}
	
  /**
   * designed to draw a large number of quads based on stage edges
   */
  public void drawFloor(float[] cvec3, LXGLVertexBuffer vertexBuffer, GL2 gl) {
  	vertexBuffer.setCurrentColor(cvec3);
    // Tiles are 0.25 square. Adding n to the upper bounds makes the loops reach the edge itself.
    // With the defaults, x runs from -15 to 15 (121 columns) and y from -5 to 20 (101 rows),
    // giving 12221 quads. Since 0.25 is exact in binary, the steps do not drift.
    float n = 0.25f;
    float z = 0f;
		float minx = this.srEdge;
		float maxx = (this.slEdge + n);
		float miny = -(this.dsEdge);
		float maxy = (this.usEdge + n);
		//the normal points up
		float[] nvec3 = new float[3];
		nvec3[0] = 0f;
		nvec3[1] = 0f;
		nvec3[2] = 1f;
		vertexBuffer.setCurrentNormal(nvec3);


		float[] tile = new float[12];
		LXPoint3d tpt = new LXPoint3d(0f,0f,0f);

    // Computed once so that each corner can skip the rotation when the stage is square to the
    // axes.
    boolean rotated = (this.stageRotate != 0f);

	  for (float nx = minx; nx < maxx; nx = nx + n) {
			for (float ny = miny; ny < maxy; ny = ny + n) {
				
        // Corners go (nx,ny), (nx+n,ny), (nx+n,ny+n), (nx,ny+n), which is counterclockwise seen
        // from above, matching the upward normal.
        tpt.setLocation(nx,ny,z);
        if (rotated)
        	tpt.rotateAboutOrigin(this.stageRotate);
      	tile[0] = tpt.x();
        tile[1] = tpt.y();
        tile[2] = tpt.z();

        tpt.setLocation((nx+n),ny,z);
        if (rotated)
        	tpt.rotateAboutOrigin(this.stageRotate);
      	tile[3] = tpt.x();
        tile[4] = tpt.y();
        tile[5] = tpt.z();

        tpt.setLocation((nx+n),(ny+n),z);
        if (rotated)
        	tpt.rotateAboutOrigin(this.stageRotate);
      	tile[6] = tpt.x();
        tile[7] = tpt.y();
        tile[8] = tpt.z();

        tpt.setLocation(nx,(ny+n),z);
        if (rotated)
        	tpt.rotateAboutOrigin(this.stageRotate);
      	tile[9] = tpt.x();
        tile[10] = tpt.y();
        tile[11] = tpt.z();
        
        vertexBuffer.addQuad(tile,gl);
			}
	  }
  }

  /**
   * designed to draw a large number of quads based on stage edges
   */
  public void drawBackground(float[] cvec3, LXGLVertexBuffer vertexBuffer, GL2 gl) {
  	vertexBuffer.setCurrentColor(cvec3);
  	float n = 0.25f;
    // The backdrop is a vertical plane at y = usEdge, tiled in x and z the same way as the floor.
    float y = this.usEdge;
		float minx = this.srEdge;
		float maxx = (this.slEdge + n);
		float minz = 0f;
		float maxz = (this.bkgndHeight + n);
    boolean rotated = (this.stageRotate != 0f);
		// The normal faces -y, toward the downstage camera, and turns with the stage so that
		// lighting stays consistent after rotation.
		Point2D.Float np = new Point2D.Float(0f, -1f);
		if (rotated) {
			np = GraphicUtil.rotatePointAboutPointByDegrees(np,new Point2D.Float(0f,0f),this.stageRotate);
		}
		float[] nvec3 = new float[3];
		nvec3[0] = np.x;
		nvec3[1] = np.y;
		nvec3[2] = 0f;
		vertexBuffer.setCurrentNormal(nvec3);
			
		float[] tile = new float[12];
		LXPoint3d tpt = new LXPoint3d(0f,0f,0f);
	  for (float nx = minx; nx < maxx; nx = nx + n) {
			for (float nz = minz; nz < maxz; nz = nz + n) {
	      tpt.setLocation(nx,y,nz);
	      if (rotated)
	      	tpt.rotateAboutOrigin(this.stageRotate);
	    	tile[0] = tpt.x();
	      tile[1] = tpt.y();
	      tile[2] = tpt.z();

	      tpt.setLocation((nx+n),y,nz);
	      if (rotated)
	      	tpt.rotateAboutOrigin(this.stageRotate);
	    	tile[3] = tpt.x();
	      tile[4] = tpt.y();
	      tile[5] = tpt.z();

	      tpt.setLocation((nx+n),y,(nz+n));
	      if (rotated)
	      	tpt.rotateAboutOrigin(this.stageRotate);
	    	tile[6] = tpt.x();
	      tile[7] = tpt.y();
	      tile[8] = tpt.z();

	      tpt.setLocation(nx,y,(nz+n));
	      if (rotated)
	      	tpt.rotateAboutOrigin(this.stageRotate);
	    	tile[9] = tpt.x();
	      tile[10] = tpt.y();
	      tile[11] = tpt.z();
	      
	      vertexBuffer.addQuad(tile, gl);
			}
	  }
  }
	
	public void drawSceneToVertexBuffer(LXGLVertexBuffer vertexBuffer, GL2 gl) {
		
		// The buffer's overflow flag and the cache are reset before writing. Geometry is added in
		// the order model, floor, cyc, document objects, so on overflow the later items are the
		// ones that get cut.
		vertexBuffer.overflow = false;
		this.cachedCount = 0;
    float[] cvec3;
    
    if (this.showModel && this.model != null) {
    	this.model.writeToVertexBuffer(vertexBuffer, gl);
    }

    if (this.showFloor) {
    	cvec3 = new float[3];
    	// Color components are scaled from 0..255 to 0..1; DARK_GRAY's 64 becomes about 0.251.
    	cvec3[0] = (float)this.floorColor.getRed()/255f;
    	cvec3[1] = (float)this.floorColor.getGreen()/255f;
    	cvec3[2] = (float)this.floorColor.getBlue()/255f;

    	this.drawFloor(cvec3,vertexBuffer,gl);
    }
    
    if (this.showCyc) {
    	cvec3 = new float[3];
    	cvec3[0] = (float)this.cycColor.getRed()/255f;
    	cvec3[1] = (float)this.cycColor.getGreen()/255f;
    	cvec3[2] = (float)this.cycColor.getBlue()/255f;

    	this.drawBackground(cvec3,vertexBuffer,gl);
    }
    
	  if (this.showDocObjects && this.docFaces != null) {
	  	// docFaces is null whenever showDocObjects was false at initializeWithProducer. Turning
	  	// the flag on afterwards without reinitializing skips this call until docFaces is built.
	  	this.docFaces.writeToVertexBuffer(vertexBuffer,gl);
    }
	  
	  // The count is cached only when everything fit, so an overflowing scene is rebuilt on every
	  // draw instead of replaying partial data.
	  if (vertexBuffer.overflow == false) {
	  	this.cachedCount = vertexBuffer.count;
	  }
	  //draw whatever has managed to fit inside the space
 	  vertexBuffer.flush(gl);
	}

 	public void drawGLSceneUsingVertexBuffer(LXGLVertexBuffer vertexBuffer, GL2 gl) {
 		// Replays the cached vertex data when available; otherwise it rebuilds the scene, which
 		// also refreshes the cache.
 		if (this.cachedCount > 0) {
 			vertexBuffer.drawArraysWithCachedVertexData(this.cachedCount, gl);
 		} else {
 			this.drawSceneToVertexBuffer(vertexBuffer,gl);
 		}
  }
	
	/**
	 * Clearing the count makes the next drawGLSceneUsingVertexBuffer rebuild the geometry, picking
	 * up changed settings or faces.
	 */
	public void prepareForRendering() {
		this.cachedCount = 0;
	}
}
