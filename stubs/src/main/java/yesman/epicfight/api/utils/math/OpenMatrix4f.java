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

    /**
     * Writes left * right into dest and returns it, with right's translation kept: left acts about
     * right's origin (a scaling left grows a posed joint in place, not away from the model's origin).
     */
    public static OpenMatrix4f mulAsOrigin(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest) {
        Matrix4f product = new Matrix4f(left.matrix).mul(right.matrix);
        dest.matrix.set(product).setTranslation(right.matrix.m30(), right.matrix.m31(), right.matrix.m32());
        return dest;
    }

    public OpenMatrix4f translate(Vec3f vec) {
        matrix.translate(vec.x, vec.y, vec.z);
        return this;
    }

    /** Stand-in accessor: the matrix as JOML holds it. */
    public Matrix4f toMatrix4f() { return new Matrix4f(matrix); }
}
