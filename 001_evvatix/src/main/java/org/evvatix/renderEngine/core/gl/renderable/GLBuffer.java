package org.evvatix.renderEngine.core.gl.renderable;

import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.util.glu.GLU;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;

/**
<h4>GLBuffer</h4>
<p>
Abstracted buffer representation.<br>
Could be used for client and gpu sided buffers.
</p>
*/
public class GLBuffer {
	
	private int bufferId = 0;
	private long bufferLength;
	private PointerInf pointerInf;
	private FloatBuffer memoryBuffer;
	
	/** @return the id of the buffer uploaded on the graphic-card.
	0 if no buffer is uploaded. */
	public int getId() {return this.bufferId;}
	
	/** Can be any value.
	A special case is the gpu to client case.
	In this case this value is equal to the vbo buffer
	length which is single vertices. */
	public long getBufferLength() {return this.bufferLength;}
	
	public PointerInf getPointerInf() {return this.pointerInf;}
	
	/** @return the stored buffer reference of this GLBuffer object
	or null if no buffer is stored. */
	public FloatBuffer getStoredBuffer() {return this.memoryBuffer;}
	
	/**
	<h4>GLBuffer</h4>
	GLBuffer constructor
	<p>
	Constructor for a new GLBuffer object.
	</p>
	@param pointerInf The PointerInf object to use with this buffer.
	*/
	public GLBuffer(PointerInf pointerInf) {
		
		this.pointerInf = pointerInf;
	}
	
	/**
	<h4>saveBuffer</h4>
	Adds a client buffer to the GLBuffer.
	<p>
	Adds the given FloatBuffer to the GLBuffer object.<br>
	If a buffer is already stored it will be overwritten.<br>
	It is safe to call this method when a buffer is uploaded.
	</p>
	@param buffer The buffer that will be saved.
	*/
	public GLBuffer saveBuffer(FloatBuffer buffer) {
		
		this.memoryBuffer = buffer;
		// Length counts elements of the pointer size, using integer division on the full capacity.
		// For example, 12 floats with size 3 give 4, and 10 floats give 3. A size of 0 throws
		// ArithmeticException.
		this.bufferLength = (buffer.capacity() / this.pointerInf.getSize());
		
		return this;
	}
	
	/**
	<h4>removeStoredBuffer</h4>
	Removes a stored client buffer.
	<p>
	Removes a stored client buffer and sets memoryBuffer to null.<br>
	Note that if this buffer is uploaded it has no effect on the gpu
	buffer.
	</p>
	*/
	public GLBuffer removeStoredBuffer() {
		this.memoryBuffer = null;
		return this;
	}
	
	/**
	<h4>removeUploadedBuffer</h4>
	Removes uploaded gpu buffer.
	<p>
	Removes uploaded gpu buffer.<br>
	It does not remove data stored in its client buffer.
	</p>
	*/
	public GLBuffer removeUploadedBuffer() {
		
		GL15.glDeleteBuffers(this.bufferId);
		// Resetting to 0 makes getId report no buffer, and makes the next uploadData create a new
		// buffer instead of writing to the deleted id.
		this.bufferId = 0;
		return this;
	}
	
	/**
	<h4>uploadData</h4>
	Uploads a buffer onto the gpu.
	<p>
	Uploads a buffer to the gpu using the given vbo mode.<br>
	The vbo mode can also contain stack flags.<br>
	If an old buffer is already uploaded it will be replaced with
	the new buffer.
	</p>
	@param mode The vbo mode used to upload the buffer.
		Can be both GL_STATIC_DRAW, GL_DYNAMIC_DRAW
	 	ore GL_STREAM_DRAW. Can contain stack flags.
	 @param buffer The buffer to upload.
	*/
	public GLBuffer uploadData(int mode, FloatBuffer buffer) {
		
		// An id of 0 means nothing is uploaded yet, so a new gpu buffer is created. Otherwise the
		// existing id is refilled.
		if(this.bufferId == 0) {
			
			this.bufferId = OpenGLWorker.sendDataToGpu(mode, buffer);
			this.bufferLength = (buffer.capacity() / this.pointerInf.getSize());
		}else {
			OpenGLWorker.sendNewDataToGpu(this.bufferId, mode, buffer);
			this.bufferLength = (buffer.capacity() / this.pointerInf.getSize());
		}
		
		int error = 0;
		
		// glGetError returns the oldest pending error, so an error left by earlier GL calls can
		// also surface here. The id and length are already updated when this throws.
		if((error = GL11.glGetError()) != GL11.GL_NO_ERROR)
			throw new RuntimeException("OpenGL error: " + GLU.gluErrorString(error) + "\nWrong render mode?");
		
		return this;
	}
}
