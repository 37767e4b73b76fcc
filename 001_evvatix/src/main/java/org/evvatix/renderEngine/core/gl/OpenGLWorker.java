/*
 * Static helpers over LWJGL's fixed-function OpenGL: they set the native library path, create and
 * adjust the display window, capture projection and modelview matrices, create and refill array
 * buffers and a shadow-map depth texture, and draw textured shapes in immediate mode or from
 * buffer-backed vertex arrays. A static matrix table holds FloatBuffers that setMatrix and
 * addMatrix fill and that reInit3d and loadMatrices load into GL, with reInit3d reading slot 0 as
 * projection and slot 1 as modelview. loadLibrary only sets a system property, so it must run
 * before LWJGL loads its natives. Every GL call here needs the context that createDisplay creates.
 */
package org.evvatix.renderEngine.core.gl;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.Sys;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.util.glu.GLU;
import org.evvatix.engine.core.Computer;
import org.evvatix.renderEngine.core.gl.renderable.GLBuffer;
import org.evvatix.renderEngine.core.gl.renderable.PointerInf;
import org.evvatix.renderEngine.core.gl.texture.Texture;

/**
 * Class that provides various tasks and functions specific for OpenGL.
 */
public class OpenGLWorker
{
    //Basic PointerInf
    public static final PointerInf ONE_DIMENSIONAL_INT_POINTER = new PointerInf(GL11.GL_INT,1,0,0);
    public static final PointerInf TWO_DIMENSIONAL_INT_POINTER = new PointerInf(GL11.GL_INT,2,0,0);
    public static final PointerInf THREE_DIMENSIONAL_INT_POINTER = new PointerInf(GL11.GL_INT,3,0,0);
    public static final PointerInf FOUR_DIMENSIONAL_INT_POINTER = new PointerInf(GL11.GL_INT,4,0,0);

    public static final PointerInf ONE_DIMENSIONAL_FLOAT_POINTER = new PointerInf(GL11.GL_FLOAT,1,0,0);
    public static final PointerInf TWO_DIMENSIONAL_FLOAT_POINTER = new PointerInf(GL11.GL_FLOAT,2,0,0);
    public static final PointerInf THREE_DIMENSIONAL_FLOAT_POINTER = new PointerInf(GL11.GL_FLOAT,3,0,0);
    public static final PointerInf FOUR_DIMENSIONAL_FLOAT_POINTER = new PointerInf(GL11.GL_FLOAT,4,0,0);

    /**
     * Starts with two null slots, so reInit3d and loadMatrices need setMatrix to fill the slots
     * they read; the first addMatrix call returns index 2.
     */
    private static FloatBuffer[] matrices = new FloatBuffer[2];

    /**
     * Sets natives lib location.
     */
    public static void loadLibrary(String location)
    {
        // The checks run in order and the first match wins. The platform folder is resolved
        // against location, so "natives" becomes the absolute path of natives/windows. If no check
        // matches, the property stays unset.
        if (Computer.isOs ("win"))
            System.setProperty ("org.lwjgl.librarypath", new File (location + "/windows").getAbsolutePath ());
        else if (Computer.isOs ("mac"))
            System.setProperty ("org.lwjgl.librarypath", new File (location + "/macosx").getAbsolutePath ());
        else if (Computer.isOs ("nix") || Computer.isOs ("nux") || Computer.isOs ("aux"))
            System.setProperty ("org.lwjgl.librarypath", new File (location + "/linux").getAbsolutePath ());
        else if (Computer.isOs ("sunos"))
            System.setProperty ("org.lwjgl.librarypath", new File (location + "/solaris").getAbsolutePath ());
    }

    /**
     * Creates a display and set important variables.
     */
    public static void createDisplay(final int width, final int height, final int cursorXResolution, final int cursorYResolution, final int cursorXHotSpot, final int cursorYHotSpot, final String title, final boolean fullscreen, final boolean vsync, ByteBuffer[] displayIcon, IntBuffer displayCursor)
    {
        // Only an exact width and height match counts, and the first matching mode in the returned
        // array wins, whatever its bit depth or refresh rate.
        DisplayMode displayMode = null;
        try
        {
            final DisplayMode[] modes = Display.getAvailableDisplayModes ();
            for (int i = 0; i < modes.length; i++)
            {
                if (modes[i].getWidth () == width && modes[i].getHeight () == height)
                {
                    displayMode = modes[i];
                    break;
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace ();
        }
        // A failure while listing modes also leaves displayMode null and ends up here.
        if (displayMode == null)
        {
            Sys.alert ("Error", "Unable to find appropriate display mode.");
            // Ends the JVM, so the code after this block always runs with a non-null mode.
            System.exit (0);
        }
        try
        {
            // Mode, fullscreen, vsync, icon and title are all set before Display.create, so the
            // window is created with them.
            Display.setDisplayMode (displayMode);
            Display.setFullscreen (fullscreen);

            Display.setVSyncEnabled (vsync);

            if (displayIcon != null)
                Display.setIcon (displayIcon);

            Display.setTitle (title);

            Display.create ();

            if (displayCursor != null)
                Mouse.setNativeCursor (new Cursor (cursorXResolution, cursorYResolution, cursorXHotSpot, cursorYHotSpot, 1, displayCursor, null));
        }
        catch (final Exception e)
        {
            // Any failure is only printed and the method returns normally, so the display may not
            // exist afterwards.
            e.printStackTrace ();
        }
    }

    /**
     * Updates LWJGL display, this doesn't kill the display if it is already existing.
     */
    public static void updateDisplaySize(final int width, final int height)
    {
        DisplayMode displayMode = null;
        try
        {
            final DisplayMode[] modes = Display.getAvailableDisplayModes ();
            for (int i = 0; i < modes.length; i++)
            {
                if (modes[i].getWidth () == width && modes[i].getHeight () == height)
                {
                    displayMode = modes[i];
                    break;
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace ();
        }
        if (displayMode == null)
        {
            Sys.alert ("Error", "Unable to find appropriate display mode.");
            // Falls back to 800x600 once; a screen without that mode keeps its current one.
            if (width != 800 || height != 600)
                updateDisplaySize (800, 600);
            return;
        }
        try
        {
            // Changes the mode of an existing display in place instead of recreating it.
            Display.setDisplayMode (displayMode);
        }
        catch (final Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Updates some LWJGL settings inside the display.
     */
    public static void updateDisplaySettings(final boolean fullscreen, final boolean vsync)
    {
        try
        {
            // If fullscreen fails, vsync is skipped, because the first exception jumps to the
            // catch.
            Display.setFullscreen (fullscreen);
            Display.setVSyncEnabled (vsync);
        }
        catch (final Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Sets the window title, icon and cursor.
     */
    public static void setDisplayGraphics(final int cursorXResolution, final int cursorYResolution, final int cursorXHotSpot, final int cursorYHotSpot, final String title, ByteBuffer[] displayIcon, IntBuffer displayCursor)
    {
        try
        {
            // Unlike createDisplay there are no null checks here. If the icon call throws, the
            // title and cursor are not set, because the exception leaves the try block at once.
            Display.setIcon (displayIcon);
            Display.setTitle (title);

            Mouse.setNativeCursor (new Cursor (cursorXResolution, cursorYResolution, cursorXHotSpot, cursorYHotSpot, 1, displayCursor, null));
        }
        catch (final Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Updates the projection matrix.
     */
    public static FloatBuffer calculateProjectionMatrix(final float aspectRatio, final float fov, final float nearClipping, final float farClipping, FloatBuffer projectionMatrix)
    {
        // Leaves GL in projection matrix mode, so callers must switch back to modelview before
        // applying model transforms.
        GL11.glMatrixMode (GL11.GL_PROJECTION);
        GL11.glLoadIdentity ();

        // Applied to the identity just loaded, so the stack holds only the perspective. fov is the
        // vertical angle in degrees, and aspectRatio is width / height, e.g. 800 / 600 = 1.333.
        GLU.gluPerspective (fov, aspectRatio, nearClipping, farClipping);

        // Passing a buffer reuses it and avoids a new allocation each frame; null gets a fresh
        // 16-float buffer.
        if (projectionMatrix == null)
            projectionMatrix = BufferUtils.createFloatBuffer (16);

        // Copies the 16 floats GL now holds into the buffer, in column-major order.
        GL11.glGetFloat (GL11.GL_PROJECTION_MATRIX, projectionMatrix);

        return projectionMatrix;
    }

    /**
     * Reads the current view matrix into the given buffer.
     */
    public static FloatBuffer calculateViewMatrix(FloatBuffer viewMatrix)
    {
        if (viewMatrix == null)
            viewMatrix = BufferUtils.createFloatBuffer (16);

        // Computes nothing: it captures whatever modelview GL holds, so camera transforms must
        // already be applied.
        GL11.glGetFloat (GL11.GL_MODELVIEW_MATRIX, viewMatrix);

        return viewMatrix;
    }

    /**
     * Creates a GPU buffer and uploads the given data, returns the id of the created buffer.
     */
    public static int sendDataToGpu(final int usageHint, final FloatBuffer buffer)
    {
        final int id = GL15.glGenBuffers ();
        // A buffer id is generated even when buffer is null; that id has no data store until
        // sendNewDataToGpu fills it.
        if (buffer != null)
        {
            GL15.glBindBuffer (GL15.GL_ARRAY_BUFFER, id);
            GL15.glBufferData (GL15.GL_ARRAY_BUFFER, buffer, usageHint);
            // Unbinding keeps later array-pointer calls from reading from this buffer by accident.
            GL15.glBindBuffer (GL15.GL_ARRAY_BUFFER, 0);
        }
        return id;
    }

    /**
     * Creates a depth texture of the given size for shadow mapping.
     *
     * @return The id of the new shadow map.
     */
    public static int createShadowMapTexture(final int resS)
    {
        final int id = GL11.glGenTextures ();
        // One byte per texel, matching the GL_UNSIGNED_BYTE upload: resS 1024 gives 1,048,576
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect (resS * resS);
        buffer = buffer.order (ByteOrder.nativeOrder ());

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, id);
        GL11.glTexImage2D (GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT, resS, resS, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_BYTE, buffer);
        // Nearest filtering, so each lookup compares against one stored depth and depths are not
        // blended.
        GL11.glTexParameteri (GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri (GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // Clamping keeps lookups outside 0..1 on the edge texels instead of wrapping to the far
        // side of the map.
        GL11.glTexParameteri (GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri (GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        // With compare mode on, sampling returns the result of comparing the R coordinate with the
        // stored depth, not the depth itself.
        GL11.glTexParameteri (GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL14.GL_COMPARE_R_TO_TEXTURE);

        // Texture environment is state of the active texture unit, not of this texture object, so
        // it stays in effect after the unbind.
        GL11.glTexEnvf (GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);

        buffer = null;

        return id;
    }

    /**
     * Inits the 2d rendering.
     */
    public static void init2d(final int Width, final int Height)
    {
        // With depth testing and culling off, 2D shapes draw in call order whatever their winding.
        GL11.glDisable (GL11.GL_DEPTH_TEST);
        GL11.glDisable (GL11.GL_CULL_FACE);
        GL11.glMatrixMode (GL11.GL_PROJECTION);
        GL11.glLoadIdentity ();
        // Top 0 and bottom Height put (0,0) at the top-left with y growing downward, which matches
        // the corner labels in render2d. The near and far planes pass tightly around z = 0.
        GL11.glOrtho (0.0, Width, Height, 0.0, 0.0001, -0.0001);
        GL11.glMatrixMode (GL11.GL_MODELVIEW);
    }

    /**
     * Inits the 3d rendering.
     */
    public static void init3d()
    {
        // LEQUAL lets a fragment at equal depth pass, so the same geometry can be drawn again over
        // itself.
        GL11.glEnable (GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc (GL11.GL_LEQUAL);

        GL11.glHint (GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);

        //Enables alpha
        GL11.glEnable (GL11.GL_BLEND);
        // Standard alpha blending: the result is src * alpha + dst * (1 - alpha).
        GL11.glBlendFunc (GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Re-inits the 3d rendering - Loads matrix 0 as projection and matrix 1 as view matrix.
     */
    public static void reInit3d()
    {
        GL11.glEnable (GL11.GL_DEPTH_TEST);

        //Load matrices ------
        GL11.glMatrixMode (GL11.GL_PROJECTION);
        GL11.glLoadIdentity ();
        // Slot 0 must hold a projection matrix set through setMatrix. Culling, which init2d turned
        // off, is not enabled again here.
        GL11.glLoadMatrix (getMatrix (0));
        GL11.glMatrixMode (GL11.GL_MODELVIEW);
        GL11.glLoadMatrix (getMatrix (1));
    }

    /**
     * Updates the given gpu data with new data.
     */
    public static void sendNewDataToGpu(final int id, final int usageHint, final FloatBuffer buffer)
    {
        GL15.glBindBuffer (GL15.GL_ARRAY_BUFFER, id);
        // glBufferData replaces the whole data store, so the new data may differ in size from the
        // old.
        GL15.glBufferData (GL15.GL_ARRAY_BUFFER, buffer, usageHint);
        GL15.glBindBuffer (GL15.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Used to delete GPU data.
     */
    public static void deleteGPUData(int id)
    {
        // Any GLBuffer still holding this id must not be drawn afterwards.
        GL15.glDeleteBuffers (id);
    }

    /**
     * Sets the matrix at the given position.
     * 0 = ProjectionMatrix
     * 1 = ModelMatrix
     */
    public static void setMatrix (int pos, FloatBuffer matrix)
    {
        // Stores the reference itself, so later writes into the buffer reach the next loadMatrices
        // call. pos must be an existing slot: 0 or 1, or an index returned by addMatrix.
        matrices[pos] = matrix;
    }

    /**
     * Adds a new matrix the the existing matrices.
     *
     * @return The position inside the array, so that it can be modified at the position later on.
     */
    public static int addMatrix (FloatBuffer matrix)
    {
        // Grows the table by exactly one slot per call and copies all existing entries each time.
        FloatBuffer[] tempArray = new FloatBuffer[matrices.length + 1];
        System.arraycopy (matrices, 0, tempArray, 0, matrices.length);

        tempArray[tempArray.length - 1] = matrix;

        matrices = tempArray;
        tempArray = null;

        // The new entry is last, e.g. 2 after the first call on the initial two-slot table.
        return matrices.length - 1;
    }

    /**
     * Returns the matrix at the given position.
     */
    public static FloatBuffer getMatrix (int pos)
    {
        // Returns null for a slot that was never set.
        return matrices[pos];
    }

    /**
     * Copies the current framebuffer region of the given size into the given texture.
     */
    public static void matrixViewCopy(final int id, final int width, final int height)
    {
        GL11.glBindTexture (GL11.GL_TEXTURE_2D, id);
        // Copies a width by height region from the framebuffer's lower-left corner into level 0 at
        // offset 0. The texture must be at least that large.
        GL11.glCopyTexSubImage2D (GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);
    }

    /**
     * Loads the matrices.
     */
    public static void loadMatrices(final int projectionMatrix, final int viewMatrix)
    {
        // Both arguments are indices into the matrix table. GL is left in modelview mode.
        GL11.glMatrixMode (GL11.GL_PROJECTION);
        GL11.glLoadIdentity ();
        GL11.glLoadMatrix (getMatrix (projectionMatrix));
        GL11.glMatrixMode (GL11.GL_MODELVIEW);
        GL11.glLoadMatrix (getMatrix (viewMatrix));
    }

    /**
     * Clears the display.
     */
    public static void clearDisplay()
    {
        // Clears colour and depth only; any stencil contents stay.
        GL11.glClear (GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    //------------------ render ------------------------------------

    /**
     * Renders a quad.
     */
    public static void render2d(Texture texture, int x, int y, int sx, int sy)
    {
        GL11.glEnable (GL11.GL_TEXTURE_2D);

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, texture.getTextureId ());

        // With init2d's top-left origin, x=10, y=20, sx=32, sy=16 gives corners (10,20), (42,20),
        // (42,36) and (10,36). Texture coordinate (0,0) lands on the top-left corner. Texturing
        // stays enabled after this method.
        GL11.glBegin (GL11.GL_QUADS);
        GL11.glTexCoord2f (0, 0);
        GL11.glVertex2i (x, y); // Top Left

        GL11.glTexCoord2f (1, 0);
        GL11.glVertex2i (x + sx, y); // Top Right

        GL11.glTexCoord2f (1, 1);
        GL11.glVertex2i (x + sx, y + sy); // Bottom Right

        GL11.glTexCoord2f (0, 1);
        GL11.glVertex2i (x, y + sy); // Bottom Left
        GL11.glEnd ();

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);
    }

    /**
     * Renders any simple shape.
     */
    public static void render2d(int method, Texture texture, int[] positionData, float[] texCord)
    {
        GL11.glEnable (GL11.GL_TEXTURE_2D);

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, texture.getTextureId ());

        GL11.glBegin (method);
        // positionData holds x,y pairs, and texCord needs at least the same length, since both
        // arrays are read at i and i+1. method is a GL primitive type such as GL_TRIANGLES.
        for (int i = 0; i < positionData.length; i += 2)
        {
            GL11.glTexCoord2f (texCord[i], texCord[i + 1]);
            GL11.glVertex2i (positionData[i], positionData[i + 1]);
        }
        GL11.glEnd ();

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);
    }

    /**
     * Render any simple shape.
     */
    public static void render2d(int method, Texture texture, float[] positionData, float[] texCord)
    {
        GL11.glEnable (GL11.GL_TEXTURE_2D);

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, texture.getTextureId ());

        GL11.glBegin (method);
        for (int i = 0; i < positionData.length; i += 2)
        {
            GL11.glTexCoord2f (texCord[i], texCord[i + 1]);
            GL11.glVertex2f (positionData[i], positionData[i + 1]);
        }
        GL11.glEnd ();

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);
        // Unlike the int overload, this version turns texturing off again after drawing.
        GL11.glDisable (GL11.GL_TEXTURE_2D);
    }

    /**
     * Render any simple shape.
     */
    public static void render3d(int method, Texture texture, float[] positionData, float[] texCord)
    {
        GL11.glEnable (GL11.GL_TEXTURE_2D);

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, texture.getTextureId ());

        GL11.glBegin (method);
        // Steps three floats at a time: texCord supplies an s,t,r triple per vertex and must be as
        // long as positionData.
        for (int i = 0; i < positionData.length; i += 3)
        {
            GL11.glTexCoord3f (texCord[i], texCord[i + 1], texCord[i + 2]);
            GL11.glVertex3f (positionData[i], positionData[i + 1], positionData[i + 2]);
        }
        GL11.glEnd ();

        GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);
        GL11.glDisable (GL11.GL_TEXTURE_2D);
    }

    /**
     * Renders a VBO with the given textures bound to consecutive texture units.
     */
    public static void renderVboWithTexture (int type, int vertexStart, int vertexAmount, GLBuffer vertexBuffer, GLBuffer normalBuffer, Texture[] texture, GLBuffer[] textureBuffer)
    {
        GL11.glEnable (GL11.GL_TEXTURE_2D);

        // Unit i gets texture[i] and the coordinates in textureBuffer[i], so textureBuffer needs
        // at least as many entries as texture.
        for (int i = 0; i<texture.length; i++)
        {
            // glActiveTexture picks the unit for the bind, while glClientActiveTexture picks which
            // unit's coordinate array the pointer call sets; both are needed.
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glBindTexture (GL11.GL_TEXTURE_2D, texture[i].getTextureId ());
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, textureBuffer[i].getId());
            // While a GL_ARRAY_BUFFER is bound, the last argument is a byte offset into that
            // buffer, and GL records the buffer with the pointer. That is why rebinding it for
            // vertices afterwards is fine.
            GL11.glTexCoordPointer(textureBuffer[i].getPointerInf().getSize(), textureBuffer[i].getPointerInf().getType(), textureBuffer[i].getPointerInf().getStride(), textureBuffer[i].getPointerInf().getOffset());
        }

        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer.getId());
        GL11.glVertexPointer(vertexBuffer.getPointerInf().getSize(), vertexBuffer.getPointerInf().getType(), vertexBuffer.getPointerInf().getStride(), vertexBuffer.getPointerInf().getOffset());

        if (normalBuffer != null) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, normalBuffer.getId());
            // glNormalPointer takes no size because normals always have three components.
            GL11.glNormalPointer(normalBuffer.getPointerInf().getType(),normalBuffer.getPointerInf().getStride(),normalBuffer.getPointerInf().getOffset());
            GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        }
        // Resets both selectors to unit 0 so that later texture calls act on the first unit.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL13.glClientActiveTexture(GL13.GL_TEXTURE0);

        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        // Draws vertexAmount vertices beginning at index vertexStart of the enabled arrays.
        GL11.glDrawArrays(type, vertexStart, vertexAmount);

        //Release
        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);

        // Only the vertex and normal arrays are disabled; texture-coordinate arrays, texture
        // bindings and the GL_ARRAY_BUFFER binding stay as set.
        if (normalBuffer != null)
            GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);

    }

    /**
     * Renders a VBO once for each of the given textures.
     */
    public static void renderVboWithAllTextures (int type, int vertexStart, int vertexAmount, GLBuffer vertexBuffer, GLBuffer normalBuffer, Texture[] texture, GLBuffer[] textureBuffer)
    {
        // Each texture gets a full pass over the same vertices. How the passes combine depends on
        // the current blend and depth state, e.g. the LEQUAL test from init3d.
        for (int i = 0; i< texture.length; i++)
        {
            GL11.glEnable (GL11.GL_TEXTURE_2D);
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glBindTexture (GL11.GL_TEXTURE_2D, texture[i].getTextureId ());

            GL13.glClientActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, textureBuffer[i].getId());
            GL11.glTexCoordPointer(textureBuffer[i].getPointerInf().getSize(), textureBuffer[i].getPointerInf().getType(), textureBuffer[i].getPointerInf().getStride(), textureBuffer[i].getPointerInf().getOffset());

            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer.getId());
            GL11.glVertexPointer(vertexBuffer.getPointerInf().getSize(), vertexBuffer.getPointerInf().getType(), vertexBuffer.getPointerInf().getStride(), vertexBuffer.getPointerInf().getOffset());

            if (normalBuffer != null) {
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, normalBuffer.getId());
                GL11.glNormalPointer(normalBuffer.getPointerInf().getType(),normalBuffer.getPointerInf().getStride(),normalBuffer.getPointerInf().getOffset());
                GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
            }

            GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            GL11.glDrawArrays(type, vertexStart, vertexAmount);

            //Release
            GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
            // This disables the coordinate array of unit i, because the client-active unit is
            // still i.
            GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

            if (normalBuffer != null)
                GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);

            // This clears the binding on unit i only, and the active unit stays at the last i when
            // the loop ends.
            GL11.glBindTexture (GL11.GL_TEXTURE_2D, 0);
        }
    }

    public static FloatBuffer[] convertToFloatBuffer(float[][] pointBuffer)
    {
        final int MAX_POLY_AMOUNT = 1000000;
        // Counts whole triangles (three points each) and how many full 1,000,000-triangle chunks
        // they fill. For example, 7,000,000 points gives 2,333,333 triangles, so bufferAm is 2.
        int bufferAm = (pointBuffer.length / 3) / MAX_POLY_AMOUNT;
        //Adding new buffer
        FloatBuffer[] floatBuffer = new FloatBuffer[bufferAm + 1];

        // The last slot takes the remainder. Each entry is a point of three floats, and chunk i
        // starts at entry i * 3,000,000.
        for (int i = 0; i <= bufferAm;i++)
        {
            if (i == bufferAm)
            {
                // The remainder is triangles % 1,000,000 times nine floats. In the example,
                // 333,333 triangles gives 2,999,997 floats, and the single point left over from
                // 7,000,000 is not copied. An exact multiple of 3,000,000 points leaves this last
                // buffer with capacity 0.
                floatBuffer[i] = BufferUtils.createFloatBuffer((pointBuffer.length / 3) % MAX_POLY_AMOUNT * 9);
                // Only the first three floats of each point are copied, so each entry needs at
                // least three.
                for (int i2 = 0; i2 < (pointBuffer.length / 3) % MAX_POLY_AMOUNT * 3; i2++)
                {
                    floatBuffer[i].put(pointBuffer[i * 3000000 + i2][0]);
                    floatBuffer[i].put(pointBuffer[i * 3000000 + i2][1]);
                    floatBuffer[i].put(pointBuffer[i * 3000000 + i2][2]);
                }
            }
            else
            {
                // A full chunk is 3,000,000 points of three floats each, 9,000,000 floats in all.
                floatBuffer[i] = BufferUtils.createFloatBuffer(9000000);
                for (int i2 = 0; i2 < 3000000; i2++)
                {
                    floatBuffer[i].put(pointBuffer[i * 3000000 + i2][0]);
                    floatBuffer[i].put(pointBuffer[i * 3000000 + i2][1]);
                    floatBuffer[i].put(pointBuffer[i * 3000000 + i2][2]);
                }
            }
        }

        // Each buffer's position is left at its end after the puts, so a reader must flip or
        // rewind it first.
        return floatBuffer;
    }
}
