/*
 * Renders a scene off screen into a BufferedImage using a two-pass shadow technique for one light.
 * prepareForDrawing must succeed first: it creates an offscreen FBO drawable of the image size, a
 * depth texture, the vertex buffer and two shader programs, and reuses all of them while the size
 * stays the same. renderImage draws the scene from the light with the depth program, reads the
 * depths back, lets a beam texture overwrite pixels, and uploads the result into the depth texture
 * on unit 4. It then draws again from the camera with the lighting program and reads the color
 * buffer. drawingComplete frees everything; once fatalError is set, prepareForDrawing returns
 * false and renderImage returns null.
 */
package lxgl;

import com.jogamp.opengl.DefaultGLCapabilitiesChooser;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class LXGLImageMaker {
	/**
	 * Non-null only between a successful prepareDrawable and drawingComplete; drawingComplete does
	 * nothing while it is null.
	 */
	GLAutoDrawable drawable = null;
	LXGLVertexBuffer vertexBuffer = null;
	LXGLProgram depthProgram,mainProgram;
    /**
     * Uniform locations cached by setupPrograms; they are valid only for the programs created in
     * that call.
     */
    int uLocDepthProjModelView;
    int uLocLightProjModelView;
    int uLocProjModelView;
    int uLocLightPositionUniform;
    int uLocLightDirectionUniform;
    int uLocSpotCutoffUniform;
    int uLocLightFCScaleUniform;
    int uLocLightCandelaUniform;
    int uLocLightFalloffUniform;
    int uLocLightShadowBiasUniform;
    int uLocLightFLimitUniform;
    int uLocLightShadowFactorUniform;
    int uLocLightColorUniform;
    int uLocDepthPatternUniform;
    /**
     * GL name of the light depth texture; -1 until makeDepthTexture runs.
     */
    int lightdepthtexture = -1;
    /**
     * Starts at the requested 32 and is replaced by the depth precision the drawable actually
     * provides, which selects the depth texture format.
     */
    int depthBits = 32;
    /**
     * Zero width and height mean nothing is prepared; prepareForDrawing compares them with the
     * requested size to decide whether to reuse resources.
     */
    int imageWidth = 0;
	int imageHeight = 0;
	boolean fatalError = false;

	public LXGLImageMaker() {
	}

	public boolean prepareForDrawing (int width, int height) {
		if (fatalError || (width==0) || (height==0)) {
			System.out.println ("LXGLImageMaker failed to prepareForDrawing.");
			return false;
		}
		// Same size: keep all resources. A different size tears everything down first, e.g.
		// prepared at 640x480 and asked for 800x600 calls drawingComplete and then rebuilds.
		if ((imageWidth != 0)||(imageHeight != 0)) {
			if ((imageWidth==width) && (imageHeight==height)) {
				return true;
			} else {
				drawingComplete();
			}
		}
		imageWidth = width;
		imageHeight = height;
		GL2 gl = prepareDrawable(imageWidth,imageHeight);
		if (fatalError) {
			System.out.println ("LXGLImageMaker no drawable.");
			return false;
		}
		// The context must be current before these calls, and the vertex buffer must exist before
		// setupPrograms, which passes attribute locations to it.
		lightdepthtexture = makeDepthTexture(imageWidth,imageHeight,gl);
		setupVertexBuffer (gl);
		setupPrograms (gl);
		gl.glEnable (GL.GL_DEPTH_TEST);
		gl.glDepthFunc (GL.GL_LEQUAL);
		// With back-face culling and counter-clockwise front faces, faces wound clockwise on
		// screen are not drawn.
		gl.glEnable (GL.GL_CULL_FACE);
		gl.glFrontFace (GL.GL_CCW);
		gl.glClearColor(0,0,0,1);
		int err = gl.glGetError();
		if (err != GL.GL_NO_ERROR) {
			System.out.println ("LXGLImageMaker error "+err);
			fatalError = true;
			return false;
		}
		return true;
	}

	public void drawingComplete () {
		// getGL makes the context current, which the texture, buffer and program deletions below
		// need.
		if (drawable != null) {
			GL2 gl = getGL();
			IntBuffer ib = IntBuffer.allocate(1);
			ib.put(0,lightdepthtexture);
			gl.glDeleteTextures (1, ib);
			vertexBuffer.destroy (gl);
			gl.glUseProgram (0);
			mainProgram.destroy(gl);
			// depthProgram is null when setupPrograms returned early because the main program
			// failed to load.
			if (depthProgram != null) {
				depthProgram.destroy(gl);
				depthProgram = null;
			}
			// Context release, drawable destruction and unrealizing each run in their own try
			// block, so a failure in one step does not skip the rest.
			try {
				GLContext glc = drawable.getContext();
				glc.release();
				drawable.setContext(null,true);
				glc.destroy();
			} catch (Exception ex) {
				System.out.println("error removing context");
				ex.printStackTrace();
			}
			try {
				drawable.setRealized(false);
			} catch (Exception ex) {}
			try {
				drawable.destroy();
			} catch (Exception ex) {
				System.out.println("error destroying drawable");
				ex.printStackTrace();
			}
			// Zeroing the size makes the next prepareForDrawing build everything again.
			drawable=null;
			imageWidth = 0;
			imageHeight = 0;
		}
	}
	
	public GL2 prepareDrawable (int width, int height) {
		GLProfile glp = GLProfile.getDefault();
		GLCapabilities caps = new GLCapabilities(glp);
		caps.setHardwareAccelerated(true);
		// Requests a single-buffered FBO with 8 bits per color channel and 32 depth bits.
		caps.setDoubleBuffered(false);
		caps.setAlphaBits (8);
		caps.setRedBits (8);
		caps.setBlueBits (8);
		caps.setGreenBits (8);
		caps.setDepthBits (32);
		caps.setFBO (true);
		GLDrawableFactory factory = GLDrawableFactory.getFactory(glp);
		drawable = factory.createOffscreenAutoDrawable(factory.getDefaultDevice(),caps,new DefaultGLCapabilitiesChooser(),width,height);
		drawable.display();
		// The depth bits granted can differ from the 32 requested; for example, 24 sends
		// makeDepthTexture down the 16-bit branch.
		GLCapabilitiesImmutable rcaps = drawable.getChosenGLCapabilities ();
		depthBits = rcaps.getDepthBits ();
		// Leaves the context current so the returned GL2 can be used at once.
		drawable.getContext().makeCurrent();
		return drawable.getGL().getGL2();
	}

	public int makeDepthTexture (int width, int height, GL2 gl) {
		IntBuffer ib = IntBuffer.allocate(1);
		gl.glGenTextures (1, ib);
		int texRef=ib.get(0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, texRef);
		// Nearest filtering and a compare mode of NONE make shader lookups return raw depth values
		// with no blending between texels.
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL2.GL_TEXTURE_COMPARE_MODE,GL.GL_NONE);
		// Only exactly 32 bits selects the float format; the null data only allocates storage,
		// which renderImage fills on every call.
		if (depthBits==32) {
			gl.glTexImage2D(GL.GL_TEXTURE_2D,0,36012 /* GL_DEPTH_COMPONENT32F */,
					width,height, 0,
					GL2.GL_DEPTH_COMPONENT,GL2.GL_FLOAT, null);
		} else {
			gl.glTexImage2D(GL.GL_TEXTURE_2D,0,GL2.GL_DEPTH_COMPONENT16,
					width,height, 0,
					GL2.GL_DEPTH_COMPONENT,GL.GL_FLOAT, null);
		}
		// On error fatalError is set, but the texture name is still returned and stored.
		int err = gl.glGetError();
		if (err != GL.GL_NO_ERROR) { 
			System.out.println ("error setting up depth texture "+err);
			fatalError = true;
		}
		return texRef;
	}
	
	public void setupVertexBuffer (GL2 gl) {
		// A new buffer is made on every prepare; drawingComplete destroys the previous one.
		vertexBuffer = new LXGLVertexBuffer(1000000,gl);
	}
	
	public void setupPrograms (GL2 gl) {
		mainProgram = new LXGLProgram (gl, "GLSLBasicLighting"); 
		mainProgram.useProgram(gl);
		// A failed main program returns before depthProgram and the vertex buffer attributes are
		// set up.
		if (!mainProgram.good_program) {
			System.out.println ("error loading GLSLBasicLighting");
			fatalError = true;
			return;
		}
		int aLocPosition = mainProgram.getAttributeLocation(gl,"Position");
		int aLocColor = mainProgram.getAttributeLocation(gl,"SourceColor");		
		int aLocNormal = mainProgram.getAttributeLocation(gl,"Normal");		
        uLocLightProjModelView = mainProgram.getUniformLocation(gl,"LightPMVM");		
        uLocProjModelView = mainProgram.getUniformLocation(gl,"PMVM");		
        uLocLightPositionUniform = mainProgram.getUniformLocation(gl,"LightPosition");		
        uLocLightDirectionUniform = mainProgram.getUniformLocation(gl,"LightDirection");		
		uLocSpotCutoffUniform = mainProgram.getUniformLocation(gl,"SpotCutoff");		
		uLocLightFCScaleUniform = mainProgram.getUniformLocation(gl,"FCScale");		
		uLocLightCandelaUniform = mainProgram.getUniformLocation(gl,"Candela");		
		uLocLightFalloffUniform = mainProgram.getUniformLocation(gl,"Falloff");		
		uLocLightShadowBiasUniform = mainProgram.getUniformLocation(gl,"ShadowBias");		
		uLocLightFLimitUniform = mainProgram.getUniformLocation(gl,"FLimit");		
		uLocLightShadowFactorUniform = mainProgram.getUniformLocation(gl,"ShadowFactor");		
		uLocLightColorUniform = mainProgram.getUniformLocation(gl,"LightColor");
		uLocDepthPatternUniform = mainProgram.getUniformLocation(gl,"DepthPattern");		
		
		depthProgram = new LXGLProgram (gl, "GLSLDepth"); 		
		depthProgram.useProgram (gl);
	    uLocDepthProjModelView = depthProgram.getUniformLocation(gl,"ProjModelViewMatrix");
		int aLocDepthPosition = depthProgram.getAttributeLocation(gl,"Position");
		// The vertex buffer gets attribute locations for both programs; renderImage picks one set
		// or the other through depthRenderMode.
		vertexBuffer.setAttributes (aLocPosition, aLocColor, aLocNormal, aLocDepthPosition);

		int err = gl.glGetError();
		if (err != GL.GL_NO_ERROR) { 
			System.out.println ("error setting up shader programs "+err);
			fatalError = true;
		}
	}

	/**
	 * Makes the context current on every call; drawable must be non-null, so prepareForDrawing
	 * must have succeeded.
	 */
	public GL2 getGL () {
		drawable.getContext().makeCurrent();
		GL g = drawable.getGL();
		if (g != null) {
			return g.getGL2();
		}
		return null;
	}
	
	/**
	 * ltref selects the light; every light query to the provider in this call uses it.
	 */
	public BufferedImage renderImage (LXGLImageMakerSceneDrawer provider, int ltref) {
		if (fatalError) {
			return null;
		}
		GL2 gl = getGL();
		if (gl==null) { return null; }
		gl.glViewport(0, 0, imageWidth, imageHeight);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glClearColor(0,0,0,1);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT|GL.GL_DEPTH_BUFFER_BIT);
		// Computed once and used twice: as the depth-pass transform and as LightPMVM in the main
		// pass, so the shader can map each fragment into the same depth-map coordinates.
		LXGLMatrix lightProjModelViewMatrix = 
				provider.projectionMatrixUsingReference(ltref)
				.multiplyMatrix(provider.modelViewMatrixUsingReference(ltref));
		depthProgram.useProgram (gl);		
		gl.glUniformMatrix4fv(uLocDepthProjModelView, 1, false, lightProjModelViewMatrix.array(),0);
		// Switches the buffer to the depth program's attribute before the first scene draw.
		vertexBuffer.depthRenderMode=true;
		provider.drawGLSceneUsingVertexBuffer(vertexBuffer,gl);
		// One float per pixel, indexed x + y*width with row 0 at the bottom; on a 640-wide image,
		// pixel (3,2) is index 1283.
		FloatBuffer gobodepthmap = FloatBuffer.allocate(imageWidth*imageHeight);
		gl.glReadPixels (0,0,imageWidth,imageHeight,GL2.GL_DEPTH_COMPONENT,GL.GL_FLOAT,gobodepthmap);
		LXGLBeamTexture btex = provider.beamTextureUsingReference(ltref);
		// The optional beam texture overrides pixels: SHADOW writes 0.0 and OVAL writes 0.0001,
		// both at the near end of the default depth range; other pixels keep their measured depth.
		if (btex != null) {
			btex.setTextureDimensions(imageWidth,imageHeight);
			for (int y=0; y<imageHeight; y++) {
				for (int x=0; x<imageWidth; x++) {
					int shadowHow = btex.shouldShadowPixel (x,y);
					if (shadowHow==LXGLBeamTexture.LXBEAMTEX_SHADOW) {
						gobodepthmap.put (x+y*imageWidth, 0.0f);
					} else if (shadowHow==LXGLBeamTexture.LXBEAMTEX_OVAL) {
						gobodepthmap.put(x+y*imageWidth,0.0001f);
					}
				}
			}			
		}
		// Unit 4 matches the DepthPattern sampler set to 4 below; the upload replaces the whole
		// texture on every render.
		gl.glActiveTexture(GL.GL_TEXTURE4);
		gl.glBindTexture(GL.GL_TEXTURE_2D, lightdepthtexture);
		gl.glTexSubImage2D(GL.GL_TEXTURE_2D,0,0,0,
				imageWidth,imageHeight,
				GL2.GL_DEPTH_COMPONENT,GL2.GL_FLOAT,gobodepthmap);
		// A depth-pass error returns null without setting fatalError, so later calls can still try
		// again.
		int err = gl.glGetError();
		if (err!=0) {
			System.out.println("error in depth render pass "+err);
			return null;
		}
		gl.glClear(GL.GL_COLOR_BUFFER_BIT|GL.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		LXGLMatrix projModelViewMatrix = 
				provider.projectionMatrix()
				.multiplyMatrix(provider.modelViewMatrix());
		mainProgram.useProgram(gl);
		gl.glUniformMatrix4fv(uLocLightProjModelView, 1, false, lightProjModelViewMatrix.array(),0);
		gl.glUniformMatrix4fv(uLocProjModelView, 1, false, projModelViewMatrix.array(),0);
		LXGLVector lteye = provider.lightPositionUsingReference(ltref); 		
		gl.glUniform3fv(uLocLightPositionUniform, 1, lteye.array(),0);
		LXGLVector ltat = provider.lightFocusUsingReference(ltref); 		
		// Unit vector from the light toward its focus, e.g. eye (0,0,10) and focus (0,0,0) give
		// (0,0,-10), which normalizes to (0,0,-1).
		LXGLVector lightDirection = ltat.subtractVector(lteye);
		lightDirection.normalize();
		gl.glUniform3fv(uLocLightDirectionUniform, 1, lightDirection.array(),0);
		gl.glUniform1f(uLocSpotCutoffUniform,provider.spotCutoffUsingReference(ltref));
		gl.glUniform1f(uLocLightFCScaleUniform, provider.uniformFCScale());
		gl.glUniform1f(uLocLightCandelaUniform,(float) provider.uniformCaneldaUsingReference(ltref));
		gl.glUniform1f(uLocLightFalloffUniform,provider.uniformFalloffUsingReference(ltref));
		gl.glUniform1f(uLocLightShadowBiasUniform,provider.uniformShadowBiasUsingReference(ltref));
		gl.glUniform1f(uLocLightFLimitUniform,provider.uniformFLimit());
		gl.glUniform1f(uLocLightShadowFactorUniform,provider.shadowFactor());
		gl.glUniform4fv(uLocLightColorUniform,1,provider.lightColorUsingReference(ltref),0);
		gl.glUniform1i(uLocDepthPatternUniform,4);
		gl.glDisable(GL.GL_TEXTURE_2D);
		// The same scene callback now feeds the main program's position, color and normal
		// attributes.
		vertexBuffer.depthRenderMode = false;
		provider.drawGLSceneUsingVertexBuffer(vertexBuffer,gl);
		// Reads the color buffer with alpha and flips it to AWT orientation, so image row 0 is the
		// top row.
		BufferedImage img = new AWTGLReadBufferUtil(drawable.getGLProfile(),true).readPixelsToBufferedImage(drawable.getGL(),0,0,imageWidth,imageHeight,true);
		return img;
	}

		
}
