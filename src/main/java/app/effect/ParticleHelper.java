package app.effect;

import java.util.HashSet;
import java.util.Random;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ClipPinManager;
import hl.productor.fxlib.FxNodeBase;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.VideoTrack;

/**
 * Gives the picture clips of a track the motion of a theme: each picture node gets a slow pan
 * with a slight zoom over its time. Theme modes: 1 any direction, 2 sideways only (for canvases
 * that are not square), 3 always to the left; 0 none. One helper remembers the nodes it has
 * moved, so applying it again only treats new ones.
 */
public class ParticleHelper {
    private final HashSet<FxNodeBase> movedNodes = new HashSet<FxNodeBase>();
    private final Random random = new Random();

    public static void apply(ParticleHelper helper, VideoTrack track, ClipPinManager pins, int themeMode) {
        if (helper == null || track == null || pins == null || themeMode <= 0) {
            return;
        }
        for (int i = 0; i < track.timelineSize(); i++) {
            FxNodeBase node = track.getNode(i);
            if (helper.movedNodes.contains(node)) {
                continue;
            }
            MediaPin pin = pins.getPinByRenderer(node.getTexture(0));
            if (pin == null || pin.getMediaType() != MediaType2.Image) {
                continue;
            }
            node.addEffect(0, new MoveEffect(helper.direction(themeMode)));
            helper.movedNodes.add(node);
        }
    }

    /** Pan direction as {dx, dy} over the node's time. */
    private float[] direction(int themeMode) {
        int pick;
        switch (themeMode) {
            case 3:
                pick = 0;
                break;
            case 2:
                pick = random.nextInt(2);
                break;
            default:
                pick = random.nextInt(4);
                break;
        }
        switch (pick) {
            case 0:
                return new float[]{-1, 0};
            case 1:
                return new float[]{1, 0};
            case 2:
                return new float[]{0, -1};
            default:
                return new float[]{0, 1};
        }
    }

    /**
     * Pans layers[0] by up to 4% of the frame in a direction while zooming in by 8% over the
     * node's duration.
     */
    static class MoveEffect extends BaseEffect {
        final float dx;
        final float dy;
        final ShaderProgram program;
        final ScaleParams quad = new ScaleParams(2.0f, 2.0f);

        MoveEffect(float[] direction) {
            dx = direction[0];
            dy = direction[1];
            program = new ShaderProgram("",
                    "uniform float zoom;\n"
                            + "uniform vec2 shift;\n"
                            + "void main(){\n"
                            + "vec2 uv=(hlf_texcoord-0.5)/zoom+0.5+shift;\n"
                            + "gl_FragColor=texture2D(hl_images[0],uv);\n"
                            + "}\n");
        }

        @Override
        protected void onProgress(float time) {
            // FxNodeBase sets startTime to the time into the node before each frame; time is the timeline's.
            float p = duration > 0 ? Math.max(0.0f, Math.min(1.0f, startTime / duration)) : 0.0f;
            program.beginDraw();
            program.setFloatUniform("zoom", 1.08f + 0.08f * p);
            program.setVec2Uniform("shift", dx * 0.04f * (p - 0.5f), dy * 0.04f * (p - 0.5f));
            program.bindTexture(0, layers[0]);
            quad.draw();
            program.endDraw();
        }

        @Override
        public void applyParams(String name, String value) {
            // The motion is fixed when the effect is made.
        }
    }
}
