// Stand-in for Minecraft 1.21.1's MultiBufferSource (not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Stand-in recording implementation: one draw per getBuffer call, counting the vertices written to it. */
    class BufferSource implements MultiBufferSource {
        private final List<Recorder> recorders = new ArrayList<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            Recorder recorder = new Recorder(type);
            recorders.add(recorder);
            return recorder;
        }

        /** The draws so far, in getBuffer order. */
        public List<Draw> draws() {
            List<Draw> draws = new ArrayList<>();
            for (Recorder recorder : recorders) {
                draws.add(new Draw(recorder.type, recorder.type.texture(), recorder.vertices, recorder.firstColor));
            }
            return draws;
        }

        public void clear() {
            recorders.clear();
        }

        /** One getBuffer call: its render type and texture, how many vertices, and the colour of the first one. */
        public record Draw(RenderType type, ResourceLocation texture, int vertices, int color) {
        }

        private static final class Recorder implements VertexConsumer {
            private final RenderType type;
            private int vertices;
            private int firstColor;

            private Recorder(RenderType type) {
                this.type = type;
            }

            @Override
            public void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
                                  float normalX, float normalY, float normalZ) {
                if (vertices++ == 0) {
                    firstColor = color;
                }
            }
        }
    }
}
