package org.evvatix.renderEngine.core.gl.renderable;

/**
 * How a buffer is read by a gl*Pointer call: the element type (e.g. GL_FLOAT), the components per
 * element, the stride and the byte offset of the first element.
 */
public class PointerInf {
	
	private int type;
	private int size;
	private int stride;
	private int offset;
	
	public PointerInf(int type, int size, int stride, int offset) {
		this.type = type;
		this.size = size;
		this.stride = stride;
		this.offset = offset;
	}
	
	public int getType() {return this.type;}
	
	public int getSize() {return this.size;}
	
	public int getStride() {return this.stride;}
	
	public int getOffset() {return this.offset;}
}
