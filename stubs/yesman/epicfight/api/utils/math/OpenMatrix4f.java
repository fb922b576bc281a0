// Stand-in for Epic Fight's OpenMatrix4f: a 4x4 float matrix (real maths on a joml Matrix4f).
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import net.minecraft.world.phys.Vec3;

public class OpenMatrix4f {
    final Matrix4f m;

    public OpenMatrix4f() {
        this.m = new Matrix4f();
    }

    public OpenMatrix4f(OpenMatrix4f other) {
        this.m = new Matrix4f(other.m);
    }

    public OpenMatrix4f(Matrix4f matrix) {
        this.m = new Matrix4f(matrix);
    }

    public static OpenMatrix4f createScale(float x, float y, float z) {
        return new OpenMatrix4f(new Matrix4f().scaling(x, y, z));
    }

    public static OpenMatrix4f createTranslation(float x, float y, float z) {
        return new OpenMatrix4f(new Matrix4f().translation(x, y, z));
    }

    /** left x right, written into dest (a new matrix when dest is null). */
    public static OpenMatrix4f mul(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest) {
        Matrix4f product = new Matrix4f(left.m).mul(right.m);
        if (dest == null) {
            return new OpenMatrix4f(product);
        }
        dest.m.set(product);
        return dest;
    }

    public static OpenMatrix4f mulMatrices(OpenMatrix4f... matrices) {
        Matrix4f product = new Matrix4f();
        for (OpenMatrix4f matrix : matrices) {
            product.mul(matrix.m);
        }
        return new OpenMatrix4f(product);
    }

    /** The point transformed by the matrix. */
    public static Vec3 transform(OpenMatrix4f matrix, Vec3 point) {
        Vector4f v = new Vector4f((float) point.x, (float) point.y, (float) point.z, 1.0F).mul(matrix.m);
        return new Vec3(v.x, v.y, v.z);
    }

    public OpenMatrix4f invert() {
        this.m.invert();
        return this;
    }

    public OpenMatrix4f scale(float x, float y, float z) {
        this.m.scale(x, y, z);
        return this;
    }

    public OpenMatrix4f translate(float x, float y, float z) {
        this.m.translate(x, y, z);
        return this;
    }

    public OpenMatrix4f rotateDeg(float degrees, float x, float y, float z) {
        this.m.rotate((float) Math.toRadians(degrees), x, y, z);
        return this;
    }

    @Override
    public String toString() {
        return this.m.toString();
    }
}
