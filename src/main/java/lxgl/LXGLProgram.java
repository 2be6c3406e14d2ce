/*
 * Builds a GL shader program from two GLSL resources, named by the prefix plus "Vertex.glsl" and
 * "Fragment.glsl". It compiles each shader, links them, then discards the shader objects. The
 * constructor records success in good_program; on any failure programObject is 0 and the GL log is
 * printed. useProgram skips a failed program, but destroy and the location lookups pass
 * programObject unchecked. Every call needs a current GL context.
 */
package lxgl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES2;

import java.io.InputStream;

public class LXGLProgram {

	int programObject;
	
	public boolean good_program;

	public LXGLProgram(GL2ES2 gl, String shaderPrefix) {
		good_program = createProgram(gl, shaderPrefix);
	}
	
	public void destroy(GL2 gl) {
		gl.glDeleteProgram( programObject );
	}

	/**
	 * Returns null when the resource is missing or reading it throws, and compileShader treats
	 * that as failure.
	 */
	public String stringFromResource(String rname) {
		try {
			InputStream instrm = getClass().getResourceAsStream(rname);
			return LXGLFaces.readStream(instrm);
		}
		catch (Exception e) { return null; }
	}
	
	int compileShader(GL2ES2 gl, String shaderName, int shaderType) {
		String source = stringFromResource(shaderName);
		if (source == null) { return -1; }
		        
		int shaderRef = gl.glCreateShader( shaderType );

		String[] sarray = new String[1];
		int[] iarray = new int[1];
		sarray[0] = source;
		// The source length is passed explicitly. The same one-element array is reused below to
		// receive the compile status.
		iarray[0] = source.length();

		gl.glShaderSource( shaderRef, 1, sarray, iarray, 0 );
		gl.glCompileShader( shaderRef );

		gl.glGetShaderiv( shaderRef, GL2.GL_COMPILE_STATUS, iarray, 0 );
		
		if ( iarray[0] == 0 ) {
			byte[] messages = new byte[256];
			// The log is read into a fixed 256-byte buffer, and the whole buffer becomes the
			// printed string.
			gl.glGetShaderInfoLog( shaderRef, 256, iarray, 0, messages, 0 );
			String msgstr = new String(messages);
			System.out.println(msgstr);
            gl.glDeleteShader( shaderRef );
            return -1;
        }
        
		return shaderRef;
	}

	boolean createProgram(GL2ES2 gl, String shaderPrefix) {
		int vertexShader = compileShader(gl, shaderPrefix + "Vertex.glsl",GL2.GL_VERTEX_SHADER);
		if (vertexShader < 0) {
			System.out.println("could not compile vertex shader " + shaderPrefix);
			programObject = 0;
			return false;
		}
		
		int fragmentShader = compileShader(gl, shaderPrefix + "Fragment.glsl",GL2.GL_FRAGMENT_SHADER);
		if (fragmentShader < 0) {
			gl.glDeleteShader( vertexShader );
			System.out.println("could not compile fragment shader" + shaderPrefix);
			programObject = 0;
			return false;
		}
		
		int programRef = gl.glCreateProgram();
		
		gl.glAttachShader( programRef, vertexShader );
        gl.glAttachShader( programRef, fragmentShader );
        
        gl.glLinkProgram( programRef );
        
        // Once linked, the program keeps its compiled code, so both shaders can be detached and
        // deleted before the link status is checked. This happens on success and on failure alike.
        gl.glDetachShader( programRef, vertexShader  );
        gl.glDetachShader( programRef, fragmentShader  );
        
        gl.glDeleteShader( vertexShader  );
        gl.glDeleteShader( fragmentShader  );
        
		int[] iarray = new int[1];
        gl.glGetProgramiv( programRef, GL2.GL_LINK_STATUS, iarray, 0 );
        
        if ( iarray[0] == 0 ) {
            byte[] messages = new byte[256];
            gl.glGetProgramInfoLog( programRef, 256, iarray, 0, messages, 0 );
			String msgstr = new String(messages);
            System.out.println(msgstr);
            gl.glDeleteProgram( programRef );
            programObject = 0;
            return false;
        }
        
        programObject = programRef;
        return true;
	}

	public void useProgram(GL2ES2 gl) {
		if (!good_program) return;
		gl.glUseProgram( programObject );
	}
	
	public int getAttributeLocation(GL2ES2 gl, String attribute) {
		return gl.glGetAttribLocation( programObject, attribute );
	}
	public int getUniformLocation(GL2ES2 gl, String uniform) {
		return gl.glGetUniformLocation(programObject,uniform);
	}
}
