/*
 * Draws a loaded 3D theme on the GL thread. loadWithAspect finds the theme XML, has a ThemeLoader
 * read it with screens limited to an aspect, and the constructor picks the screen closest to that
 * aspect. Each render call turns the effect time into an animation frame and builds the camera
 * matrix, then passes every object of the screen to drawObject. drawObject applies the object's
 * curves to its transform and tint, binds its texture and sets the blend mode before drawing one
 * quad. The loader's screens, materials, textures and timing are read on every call; render and
 * release must run on the GL thread.
 */
package app.theme;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.File;
import java.util.Arrays;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * A 3D theme effect (opening / ending title, animated subtitle, 3D FX) read from its theme XML
 * (ThemeLoader) and drawn on the GL thread: each object of the screen that fits the aspect is a
 * textured quad placed by its transform and animation curves. Texture ids 0 and 1 are the
 * caller's layers (the title text image, the watermark); other ids are the theme's own images.
 */
public class U3dTheme extends BaseEffect {

    /**
     * Texture coordinates are scaled first, then offset; for example, scale (0.5, 1) with offset
     * (0.5, 0) maps u = 0 to 0.5 and u = 1 to 1.0, which shows the right half of the image.
     */
    private static final String VERTEX = "#version 100\n"
            + "precision mediump float;\n"
            + "attribute vec3 hlv_position;\n"
            + "attribute vec2 hlv_texcoord;\n"
            + "uniform mat4 mvp;\n"
            + "uniform vec2 uv_offset;\n"
            + "uniform vec2 uv_scale;\n"
            + "varying vec2 hlf_texcoord;\n"
            + "void main(){\n"
            + "gl_Position=mvp*vec4(hlv_position.xyz,1.0);\n"
            + "hlf_texcoord=hlv_texcoord*uv_scale+uv_offset;\n"
            + "}\n";
    /**
     * Only hl_images[0] is sampled, so bindTexture always binds unit 0; the tint multiplies every
     * channel, alpha included.
     */
    private static final String FRAGMENT = "#version 100\n"
            + "precision mediump float;\n"
            + "varying vec2 hlf_texcoord;\n"
            + "uniform sampler2D hl_images[4];\n"
            + "uniform vec4 tint;\n"
            + "void main(){\n"
            + "gl_FragColor=texture2D(hl_images[0],hlf_texcoord)*tint;\n"
            + "}\n";

    /**
     * The loader holds the screens, materials, textures and timing; setAspect reloads into this
     * same instance.
     */
    private final ThemeLoader loader;
    private final String path;
    private final int animateType;

    /**
     * A value of zero or less means no aspect is preferred.
     */
    private float aspect;
    private Screen screen;
    private int canvasWidth;
    private int canvasHeight;
    private int screenWidth;
    private int screenHeight;
    private int renderMode;
    private boolean editorMode;
    private float rotation;
    private float positionX;
    private float positionY;
    private float scale = 1;

    private ShaderProgram shader;
    private ScaleParams quad;

    /**
     * The inherited duration starts as the theme's own length, until applyParams or setDuration
     * changes it.
     */
    private U3dTheme(ThemeLoader loader, String path, float aspect, int animateType) {
        this.loader = loader;
        this.path = path;
        this.aspect = aspect;
        this.animateType = animateType;
        this.duration = loader.duration;
        selectScreen();
    }

    /** The theme XML of a theme path: the file itself, or the first .xml in the folder. */
    private static String themeFile(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return path;
        }
        // The extension test ignores case, so ".XML" also matches; sorting by path makes the
        // chosen file the same on every call.
        File[] xml = file.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
        if (xml == null || xml.length == 0) {
            return null;
        }
        Arrays.sort(xml);
        return xml[0].getAbsolutePath();
    }

    /** Loads a theme for any aspect; null when it cannot be read. */
    public static U3dTheme load(String path, int animateType) {
        return loadWithAspect(path, -1, animateType);
    }

    /** Loads a theme keeping the screens made for {@code aspect} (all when aspect <= 0). */
    public static U3dTheme loadWithAspect(String path, float aspect, int animateType) {
        String file = themeFile(path);
        if (file == null) {
            return null;
        }
        ThemeLoader loader = new ThemeLoader();
        loader.screenAspect = aspect;
        if (!loader.load(file, 0)) {
            return null;
        }
        return new U3dTheme(loader, path, aspect, animateType);
    }

    /**
     * When aspect is zero or less, every diff is 0, so only the first screen beats MAX_VALUE and
     * is kept. Otherwise the nearest wins, and a tie keeps the earlier screen; for example, with
     * screens 1.0 and 1.78 and an aspect of 1.6, the diffs are 0.6 and 0.18, so 1.78 is picked.
     */
    private void selectScreen() {
        screen = null;
        if (loader.screens == null) {
            return;
        }
        float best = Float.MAX_VALUE;
        for (Screen s : loader.screens) {
            float diff = aspect > 0 ? Math.abs(s.aspect - aspect) : 0;
            if (diff < best) {
                best = diff;
                screen = s;
            }
        }
    }

    public float getAspect() {
        return aspect;
    }

    /** Switches to the screen made for another aspect (re-reading the file when none was kept). */
    public void setAspect(float aspect) {
        this.aspect = aspect;
        // The file is re-read only when no screens are held, or when none lies within 0.1 of the
        // new aspect. The load result is ignored: if the reload leaves screens null, screen
        // becomes null and render draws nothing.
        if (loader.screens == null || aspect > 0 && !hasScreenFor(aspect)) {
            String file = themeFile(path);
            if (file != null) {
                loader.screens = null;
                loader.screenAspect = aspect;
                loader.load(file, 0);
            }
        }
        selectScreen();
    }

    /**
     * Callers must make sure loader.screens is non-null; in setAspect the short-circuit test does
     * this. For example, 1.7 against a screen of 1.78 differs by 0.08 and counts as a match.
     */
    private boolean hasScreenFor(float aspect) {
        for (Screen s : loader.screens) {
            if (Math.abs(s.aspect - aspect) <= 0.1) {
                return true;
            }
        }
        return false;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** 0: a whole-frame theme, 1: a subtitle placed by position / scale / rotation. */
    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /** In the editor the theme holds still at the given time instead of playing. */
    public void setEditorMode(boolean editorMode) {
        this.editorMode = editorMode;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTexture(int index, FrameRenderer texture) {
        setLayer(index, texture);
    }

    @Override
    public void applyParams(String paramName, String paramValue) {
        // Only "duration" is handled; any other parameter, or a value that is not a number, leaves
        // the effect as it is.
        if ("duration".equals(paramName)) {
            try {
                setDuration(Float.parseFloat(paramValue));
            } catch (NumberFormatException ignored) {
                // keep the theme's own duration
            }
        }
    }

    @Override
    protected void onProgress(float progress) {
        // The value BaseEffect passes in goes to render unchanged, as the time.
        render(progress);
    }

    /** The frame of the theme animation at a time (s), by the play mode (1 loops). */
    private float frameAt(float time) {
        // When the loader gives no valid start–end range, the theme's duration is used as the
        // length. Example: start 0, end 4, play mode 0, effect duration 8, not in the editor,
        // frame rate 30: time 2 gives t = 1 and frame 30. With play mode 1, time 5 wraps to t = 1.
        // Negative times are clamped to frame start.
        float length = loader.endTime > loader.startTime ? loader.endTime - loader.startTime : loader.duration;
        float t = time;
        if (loader.playMode == 1 && length > 0) {
            t = time % length;
        } else if (duration > 0 && length > 0 && !editorMode) {
            // stretch the animation over the time the effect is shown
            t = time * length / duration;
        }
        return (loader.startTime + Math.max(0, t)) * loader.frameRate;
    }

    /** Draws the theme at {@code time} seconds into the effect (GL thread). */
    public void render(float time) {
        if (screen == null || screen.objects == null) {
            return;
        }
        // This runs every frame before any object is drawn; bindTexture only uses theme textures
        // whose glTexture is non-zero.
        loader.prepare();
        // The shader and quad are built on the first render, on the GL thread; release clears
        // them, so the next render builds them again.
        if (shader == null) {
            shader = new ShaderProgram(VERTEX, FRAGMENT);
            quad = new ScaleParams(1.0f, 1.0f);
        }
        float frame = frameAt(time);
        float[] viewProjection = new float[16];
        // The result is projection × view, so the view matrix is applied to vertices first.
        Matrix.multiplyMM(viewProjection, 0, screen.projection.m, 0, screen.view.m, 0);
        if (renderMode == 1) {
            // a subtitle: placed on the screen by the caller
            float[] place = new float[16];
            Matrix.setIdentityM(place, 0);
            Matrix.translateM(place, 0, positionX, positionY, 0);
            Matrix.rotateM(place, 0, rotation, 0, 0, 1);
            Matrix.scaleM(place, 0, scale, scale, 1);
            float[] tmp = new float[16];
            // The placement is multiplied on the left, so it moves, rotates (in degrees, about z)
            // and scales the subtitle after the theme's projection, in clip space.
            Matrix.multiplyMM(tmp, 0, place, 0, viewProjection, 0);
            viewProjection = tmp;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        shader.beginDraw();
        for (SceneObject object : screen.objects) {
            drawObject(object, frame, viewProjection);
        }
        shader.endDraw();
        // The standard alpha blend is restored before blending is turned off, so the additive or
        // multiply mode of the last object does not carry over to later drawing.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawObject(SceneObject object, float frame, float[] viewProjection) {
        // A missing or out-of-range material gives null. The object then keeps its UVs unchanged
        // and a white tint, and asks bindTexture for id -1, which matches neither layer.
        Material2 material = loader.materials != null && object.materialId >= 0
                && object.materialId < loader.materials.length ? loader.materials[object.materialId] : null;
        // These fields are used without null checks, so every object must have them set;
        // SceneObject.prepare fills any that are missing.
        float px = object.position.x, py = object.position.y, pz = object.position.z;
        float sx = object.scale.x, sy = object.scale.y, sz = object.scale.z;
        float rx = object.rotation.x, ry = object.rotation.y, rz = object.rotation.z, rw = object.rotation.w;
        float r = 1, g = 1, b = 1, a = 1;
        if (material != null && material.color != null) {
            r = material.color.x;
            g = material.color.y;
            b = material.color.z;
            a = material.color.w;
        }
        // Curves replace the base values, and a later curve on the same channel overrides an
        // earlier one. SpritePosition, and any curve with no values, changes nothing.
        if (object.curves != null) {
            for (Curve curve : object.curves) {
                float v = curve.valueAt(frame);
                if (Float.isNaN(v) || curve.channel == null) {
                    continue;
                }
                switch (curve.channel) {
                    case PositionX: px = v; break;
                    case PositionY: py = v; break;
                    case PositionZ: pz = v; break;
                    case RotationX: rx = v; break;
                    case RotationY: ry = v; break;
                    case RotationZ: rz = v; break;
                    case RotationW: rw = v; break;
                    case ScaleX: sx = v; break;
                    case ScaleY: sy = v; break;
                    case ScaleZ: sz = v; break;
                    case ColorR: r = v; break;
                    case ColorG: g = v; break;
                    case ColorB: b = v; break;
                    case ColorA: a = v; break;
                    default: break;
                }
            }
        }
        // A fully transparent object is skipped before any matrix or GL work is done.
        if (a <= 0) {
            return;
        }
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, px, py, pz);
        // The rotation is read as a quaternion: the axis is the normalised xyz and the angle is
        // 2·acos(w). For example, (0, 0, 0.7071, 0.7071) gives 90° about z. w is clamped because
        // acos is NaN outside [-1, 1]. A zero-length axis means no rotation.
        float len = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (len > 1e-6f) {
            float angle = (float) Math.toDegrees(2 * Math.acos(Math.max(-1, Math.min(1, rw))));
            Matrix.rotateM(model, 0, angle, rx / len, ry / len, rz / len);
        }
        // The model matrix is T·R·S, so a vertex is scaled, then rotated, then moved.
        Matrix.scaleM(model, 0, sx, sy, sz);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, viewProjection, 0, model, 0);
        shader.setMatrixUniform("mvp", mvp);
        shader.setVec2Uniform("uv_offset", material == null ? 0 : material.offset.x,
                material == null ? 0 : material.offset.y);
        shader.setVec2Uniform("uv_scale", material == null ? 1 : material.scale.x,
                material == null ? 1 : material.scale.y);
        // The tint location is looked up on whatever program is bound at that moment, on every
        // call; the uniform is skipped if the program has no tint.
        setVec4(r, g, b, a);
        // If no texture is found, the uniforms are already set but nothing is drawn for this
        // object.
        if (!bindTexture(material == null ? -1 : material.textureId)) {
            return;
        }
        if (material != null && material.type == MaterialType.BlendAdditive) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        } else if (material != null && material.type == MaterialType.BlendMultiply) {
            GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        quad.draw();
    }

    private void setVec4(float r, float g, float b, float a) {
        int program = currentProgram();
        int location = GLES20.glGetUniformLocation(program, "tint");
        if (location >= 0) {
            GLES20.glUniform4f(location, r, g, b, a);
        }
    }

    private static int currentProgram() {
        int[] program = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, program, 0);
        return program[0];
    }

    /** Binds the caller's layer (ids 0 / 1) or the theme texture with that id; false when none. */
    private boolean bindTexture(int textureId) {
        // Ids 0 and 1 use the inherited layers only when that layer is set; otherwise they fall
        // through to the theme textures with the same id.
        if (textureId >= 0 && textureId < 2 && layers[textureId] != null) {
            shader.bindTexture(0, layers[textureId]);
            return true;
        }
        if (loader.textures != null) {
            for (Texture texture : loader.textures) {
                // The first texture with that id that has a GL texture wins; textures not yet
                // uploaded are passed over.
                if (texture.id == textureId && texture.glTexture != 0) {
                    shader.bindTextureUnit(0, texture.glTexture);
                    return true;
                }
            }
        }
        return false;
    }

    /** Frees the GL objects of the theme (GL thread). */
    public void release() {
        if (loader.textures != null) {
            for (Texture texture : loader.textures) {
                texture.release();
            }
        }
        // The textures are freed first; loaded is then cleared on the loader they belong to.
        loader.loaded = false;
        if (shader != null) {
            shader.stop();
            shader = null;
        }
        quad = null;
    }
}
