// Stand-in for the Epic Fight API's OpenMatrix4f (not served here): a 4x4 matrix, identity when new.
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;

public class OpenMatrix4f {
    private final Matrix4f matrix;

    public OpenMatrix4f() {
        this(new Matrix4f());
    }

    public OpenMatrix4f(Matrix4f matrix) {
        this.matrix = new Matrix4f(matrix);
    }

    /** Scales this matrix in place by the vector's components. */
    public OpenMatrix4f scale(Vec3f vec) {
        matrix.scale(vec.x, vec.y, vec.z);
        return this;
    }

    /** Returns front * this, leaving both unchanged. */
    public OpenMatrix4f mulFront(OpenMatrix4f front) {
        return new OpenMatrix4f(new Matrix4f(front.matrix).mul(matrix));
    }

    public OpenMatrix4f translate(Vec3f vec) {
        matrix.translate(vec.x, vec.y, vec.z);
        return this;
    }

    /** Stand-in accessor: the matrix as JOML holds it. */
    public Matrix4f toMatrix4f() { return new Matrix4f(matrix); }
}
