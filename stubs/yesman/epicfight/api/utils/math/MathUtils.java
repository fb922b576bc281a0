// Stand-in for Epic Fight's MathUtils: helpers between its matrices and Minecraft's pose stack.
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;

public final class MathUtils {
    private MathUtils() {
    }

    /** Multiplies the top of the pose stack by the matrix. */
    public static void mulStack(PoseStack poseStack, OpenMatrix4f matrix) {
        poseStack.last().pose().mul(matrix.m);
    }
}
