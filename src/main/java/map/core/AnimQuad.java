/*
 * Holds a screen-filling quad for OpenGL drawing and the alpha animation that goes with it. The
 * constructor copies the vertex and index arrays into direct, native-order buffers and rewinds
 * them, so a GL draw call can read them from the start. setAnimation swaps in a new animation and
 * cancels the old one if it is still running.
 */
package map.core;

import com.autonavi.amap.mapcore.animation.GLAlphaAnimation;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class AnimQuad {
    /**
     * Four corners at z = 1 with three floats each, in the -1 to 1 range: bottom-left,
     * bottom-right, top-left, top-right.
     */
    public float[] vertices = {
            -1.0F, -1.0F, 1.0F,
            1.0F, -1.0F, 1.0F,
            -1.0F, 1.0F, 1.0F,
            1.0F, 1.0F, 1.0F
    };

    /**
     * Two triangles that share the 0-3 diagonal and together cover the whole square.
     */
    public short[] indices = {
            0, 1, 3,
            0, 3, 2
    };

    public FloatBuffer vertexBuffer;
    public ShortBuffer indexBuffer;

    public AnimQuad() {
        // Two bytes per short, so the 6 indices need 12 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        // The order is set before asShortBuffer, because the view takes its byte order from this
        // buffer when it is created.
        byteBuffer.order(ByteOrder.nativeOrder());
        indexBuffer = byteBuffer.asShortBuffer();
        // After put, the position sits at the end of the buffer. It is reset to 0 next, and the
        // Buffer cast keeps that call valid on Java versions where position returns a subtype.
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);

        // 顶点缓冲
        ByteBuffer start2 = ByteBuffer.allocateDirect(vertices.length * 4);
        // Four bytes per float, so the 12 floats fill 48 bytes. Native order is set before the
        // float view for the same reason as the index buffer.
        start2.order(ByteOrder.nativeOrder());
        vertexBuffer = start2.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
    }

    public GLAlphaAnimation animation;
    public void setAnimation(GLAlphaAnimation glAlphaAnimation) {
        // A finished animation is left alone; only one that is still running gets cancelled.
        if (animation != null && !animation.hasEnded()){
            animation.cancel();
        }

        // With null the method stops here, so the field still refers to the previous animation,
        // even if it was just cancelled.
        if (glAlphaAnimation == null){
            return;
        }

        this.animation = glAlphaAnimation;
        animation.start();
    }

    public void setViewport(int x, int y, int width, int height) {

    }
}
