package org.evvatix.renderEngine.core.gl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * A GLSL program from the file shaders/NAME.shader (game folder): a line "[vertex]", the vertex
 * source, a line "[fragment]", the fragment source.
 */
public class Shader {
	
	private final String name;
	private final StringBuilder vertexSource = new StringBuilder();
	private final StringBuilder fragmentSource = new StringBuilder();
	private int programId;
	
	/**
	 * Locations of the program's own (non gl_) attributes, whose arrays release() disables.
	 */
	private int[] attributeLocations = new int[0];
	
	/**
	 * Reads the sources; needs no GL. A file that cannot be read is reported and leaves both
	 * sources empty, so load() then reports a compile error.
	 */
	public Shader(String name) {
		this.name = name;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File("shaders/" + name + ".shader")));
			StringBuilder target = null;
			String line;
			while((line = reader.readLine()) != null) {
				if(line.trim().equals("[vertex]")) {
					target = this.vertexSource;
				} else if(line.trim().equals("[fragment]")) {
					target = this.fragmentSource;
				} else if(target != null) {
					target.append(line).append('\n');
				}
			}
			reader.close();
		} catch(Exception e) {
			System.err.println("Could not read shader " + name + ": " + e);
		}
	}
	
	/**
	 * Compiles and links the program on the GL thread; compile and link errors are printed with
	 * the shader's name and GL's info log. Does nothing once a program exists, so loading a shader
	 * twice keeps its first program.
	 */
	public void load() {
		if(this.programId != 0) return;
		
		int vertex = compile(GL20.GL_VERTEX_SHADER, this.vertexSource, "vertex");
		int fragment = compile(GL20.GL_FRAGMENT_SHADER, this.fragmentSource, "fragment");
		
		this.programId = GL20.glCreateProgram();
		GL20.glAttachShader(this.programId, vertex);
		GL20.glAttachShader(this.programId, fragment);
		GL20.glLinkProgram(this.programId);
		
		if(GL20.glGetProgrami(this.programId, GL20.GL_LINK_STATUS) == GL11.GL_TRUE) {
			// In the compatibility profile generic attribute 0 aliases gl_Vertex, and some drivers
			// give a shader's own attribute location 0. The own attributes are bound from
			// location 1 on and the program is linked again.
			ArrayList<String> names = new ArrayList<String>();
			int count = GL20.glGetProgrami(this.programId, GL20.GL_ACTIVE_ATTRIBUTES);
			int maxLength = GL20.glGetProgrami(this.programId, GL20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH);
			for(int i = 0; i < count; i++) {
				String attribute = GL20.glGetActiveAttrib(this.programId, i, maxLength);
				if(!attribute.startsWith("gl_")) names.add(attribute);
			}
			if(names.size() > 0) {
				for(int i = 0; i < names.size(); i++)
					GL20.glBindAttribLocation(this.programId, i + 1, names.get(i));
				GL20.glLinkProgram(this.programId);
			}
			this.attributeLocations = new int[names.size()];
			for(int i = 0; i < names.size(); i++)
				this.attributeLocations[i] = GL20.glGetAttribLocation(this.programId, names.get(i));
		}
		
		if(GL20.glGetProgrami(this.programId, GL20.GL_LINK_STATUS) != GL11.GL_TRUE)
			System.err.println("Shader " + this.name + ": link error:\n"
					+ GL20.glGetProgramInfoLog(this.programId, GL20.glGetProgrami(this.programId, GL20.GL_INFO_LOG_LENGTH)));
		
		// The program keeps the compiled code; the shader objects go once it is unused.
		GL20.glDetachShader(this.programId, vertex);
		GL20.glDetachShader(this.programId, fragment);
		GL20.glDeleteShader(vertex);
		GL20.glDeleteShader(fragment);
	}
	
	private int compile(int type, CharSequence source, String stage) {
		int id = GL20.glCreateShader(type);
		GL20.glShaderSource(id, source);
		GL20.glCompileShader(id);
		if(GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) != GL11.GL_TRUE)
			System.err.println("Shader " + this.name + ": " + stage + " compile error:\n"
					+ GL20.glGetShaderInfoLog(id, GL20.glGetShaderi(id, GL20.GL_INFO_LOG_LENGTH)));
		return id;
	}
	
	public void bind() {
		GL20.glUseProgram(this.programId);
	}
	
	/**
	 * Goes back to program 0 and disables the vertex attribute arrays of this program's own
	 * attributes, so later draw calls do not read an array a caller left enabled.
	 */
	public void release() {
		GL20.glUseProgram(0);
		for(int location : this.attributeLocations) {
			if(location >= 0) GL20.glDisableVertexAttribArray(location);
		}
	}
	
	public int getId() {return this.programId;}
}
