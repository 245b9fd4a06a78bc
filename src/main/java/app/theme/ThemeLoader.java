/*
 * Reads a theme description from an XML file with a pull parser into arrays of textures, sprites,
 * screens, meshes and materials, plus scene timing and subtitle fields, and uploads the textures
 * the first time prepare is called. load walks the top-level tags and hands each section to a
 * reader method that consumes events up to that section's own closing tag, so the outer loop
 * resumes just after it. All readers share the one parser position and the attribute helpers.
 * Screen reading depends on screenAspect being set before load, and texture paths are resolved
 * against the loaded file's directory.
 */
package app.theme;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.material.BlendAdditiveMaterial;
import app.material.BlendMultiplyMaterial;
import app.material.ColorMaterial;
import app.material.MatteMaterial;
import app.material.TextureMaterial;
import app.storage.ScopedInputStreams;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeLoader {
    /**
     * Log tag used by every message written here.
     */
    static String TAG = "ThemeData";

    /**
     * Directory of the file given to load; readTextures builds each texture path as this value, a
     * slash and the texture's file attribute.
     */
    String basePath = "";

    /**
     * Wanted screen aspect ratio. When positive, readScreen drops any screen whose aspect differs
     * by more than 0.1, so 1.78 rejects a 1.33 screen (difference 0.45) but keeps 1.8. The default
     * of -1 keeps every screen.
     */
    public float screenAspect = -1;

    /**
     * Filled by load. Textures, meshes and materials keep the first section that is read, sprites
     * are replaced by each sprites section, and screens accumulate across screens sections.
     */
    Texture[] textures = null;
    Sprite[] sprites = null;
    Screen[] screens = null;
    Animation2[] animations = null;
    Mesh[] meshes = null;
    Material2[] materials = null;

    /**
     * Guards prepare so textures are uploaded once per instance.
     */
    boolean loaded = false;
    /**
     * Set from the scene tag, which also resets the subtitle window to run from 0 to this
     * duration.
     */
    public float duration = 0;
    /**
     * The 60 default holds only until a scene tag is read; a scene tag without frame_rate sets it
     * to 0.
     */
    public float frameRate = 60.0f;
    /**
     * Becomes -1 when the scene tag has no play_mode attribute.
     */
    public int playMode = 0;
    public float startTime = 0;
    public float endTime = 0;
    public int subtitleMode = 0;

    /**
     * Call after load. Because loaded is set before the upload loop, a second call returns at
     * once, and an upload that throws is not retried by a later call.
     */
    public void prepare() {
        if (loaded) {
            return;
        }

        loaded = true;
        if (textures != null) {
            int count = textures.length;
            for (int i = 0; i < count; i++) {
                textures[i].upload();
            }
        }

        if (sprites != null && textures != null) {
            int count = sprites.length;
            for (int i = 0; i < count; i++) {
                Sprite sprite = sprites[i];

                // Sprites are only matched when textures were loaded.
                int textureCount = textures.length;
                for (int t = 0; t < textureCount; t++) {
                    Texture matched;

                    // A sprite's texture value refers to a texture's id attribute, not to its
                    // position in the textures array.
                    if (sprite.texture == textures[t].id) {
                        matched = textures[t];
                    }
                }
            }
        }
    }


    /**
     * Splits on commas and parses each piece; Float.parseFloat trims surrounding whitespace, so
     * "0.5, 1" gives {0.5, 1}. Null is returned only when the split yields no pieces, as for ","
     * or ",,", because split drops trailing empty strings. An empty string splits to one empty
     * piece, so it throws NumberFormatException instead, and a null argument throws too.
     */
    float[] parseFloats(String str) {
        String[] values = str.split(",");
        if (values.length == 0) {
            return null;
        }
        float[] floats = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            float value = Float.parseFloat(values[i]);
            floats[i] = value;
        }

        return floats;
    }

    /**
     * Builds a direct buffer in native byte order, 4 bytes per value, so "0,1,2,3" gives a 16-byte
     * buffer holding four floats. The absolute put(i, value) calls do not move the position, and
     * the final position(0) leaves the buffer ready to be read from the start.
     */
    FloatBuffer toFloatBuffer(String str) {
        String[] values = str.split(",");
        int count = values.length;
        FloatBuffer fb = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.position(0);
        for (int i = 0; i < count; i++) {
            float value = Float.parseFloat(values[i]);
            fb.put(i, value);
        }
        fb.position(0);
        return fb;
    }

    /**
     * Same layout as toFloatBuffer but for ints. Integer.parseInt does not trim whitespace, so "0,
     * 1" throws NumberFormatException, unlike the float version.
     */
    IntBuffer toIntBuffer(String str) {
        String[] values = str.split(",");
        int count = values.length;
        IntBuffer fb = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        fb.position(0);
        for (int i = 0; i < count; i++) {
            int value = Integer.parseInt(values[i]);
            fb.put(i, value);
        }
        fb.position(0);
        return fb;
    }

    /**
     * Scans the attributes of the current start tag for an exact, case-sensitive name match. A
     * missing attribute gives 0, while a malformed value throws to the caller.
     */
    float getFloatAttr(XmlPullParser parser, String name) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equals(name)) {
                String value = parser.getAttributeValue(i);
                return Float.parseFloat(value);
            }
        }
        return 0;
    }


    /**
     * A missing attribute gives -1, so absent ids read as -1; readNode treats a negative animation
     * index as having no animation.
     */
    int getIntAttr(XmlPullParser parser, String name) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equals(name)) {
                String value = parser.getAttributeValue(i);
                return Integer.parseInt(value);
            }
        }
        return -1;
    }


    /**
     * A missing attribute gives an empty string, which readMaterial tests for to skip the optional
     * mask attributes. Callers that pass the result straight to parseFloats throw on it.
     */
    String getStringAttr(XmlPullParser parser, String name) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equals(name)) {
                String value = parser.getAttributeValue(i);
                return value;
            }
        }
        return "";
    }

    /**
     * Returns true when the document is read to its end, and false after logging when any
     * exception escapes a section. Fields set before the failure stay set. flags is passed
     * unchanged to every Texture.load call.
     */
    public boolean load(String path, int flags) {
        File file = new File(path);
        basePath = file.getParent();
        InputStream is = null;
        try {

            is = ScopedInputStreams.openInput(path);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // The encoding name is handed to the parser, which decodes the stream's bytes with it.
            parser.setInput(is, "utf_8");

            // Each reader returns with the parser on its section's closing tag, and the next() at
            // the bottom of this loop steps past it.
            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {

                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();
                        if ("camera".equalsIgnoreCase(tagName)) {
                            readCamera(parser);
                        } else if ("textures".equalsIgnoreCase(tagName)) {
                            // When textures already exist, the section is not handed to a reader,
                            // so its texture children reach this loop and match no branch, which
                            // skips them. Because readTextures returns null on failure, a later
                            // textures section can still fill the field.
                            if (this.textures == null) {
                                this.textures = readTextures(parser, flags);
                            }
                        } else if ("sprites".equalsIgnoreCase(tagName)) {
                            // Each sprites section replaces the previous array, and null is stored
                            // when the section fails to parse.
                            this.sprites = readSprites(parser);
                        } else if ("screens".equalsIgnoreCase(tagName)) {
                            // readScreens keeps the screens already loaded and appends new ones.
                            // If it fails, it returns null, which also discards the earlier
                            // screens.
                            this.screens = readScreens(parser);
                        } else if ("meshes".equalsIgnoreCase(tagName)) {
                            if (this.meshes == null) {
                                this.meshes = readMeshes(parser);
                            }
                        } else if ("materials".equalsIgnoreCase(tagName)) {
                            if (this.materials == null) {
                                this.materials = readMaterials(parser);
                            }
                        } else if ("scene".equalsIgnoreCase(tagName)) {
                            // The scene tag resets the subtitle window to the whole duration, so a
                            // subtitle tag only takes effect when it comes after the scene tag.
                            // For example, duration 10 gives endTime 10 until a subtitle tag sets
                            // end_time to 8.
                            this.frameRate = getFloatAttr(parser, "frame_rate");
                            this.duration = getFloatAttr(parser, "duration");
                            this.playMode = getIntAttr(parser, "play_mode");
                            this.subtitleMode = 0;
                            this.startTime = 0;
                            this.endTime = this.duration;
                        } else if ("subtitle".equalsIgnoreCase(tagName)) {
                            // Missing times read as 0, and a missing mode reads as -1.
                            this.startTime = getFloatAttr(parser, "start_time");
                            this.endTime = getFloatAttr(parser, "end_time");
                            this.subtitleMode = getIntAttr(parser, "mode");
                        }


                    }
                    break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }

            // Only the success path closes the stream here; the catch block closes it when parsing
            // fails.
            is.close();

            return true;
        } catch (Exception e) {
            // The exception's message can be null, and the logger receives it as it is.
            Logger.warn(TAG, e.getMessage());
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        }

    }


    /**
     * Maps the name attribute to a channel case-insensitively, so an unknown name leaves the
     * Curve's default channel. The values are read from the text event that follows the start tag.
     * An empty curve element yields a null text, which makes parseFloats throw, and the curve
     * becomes null; readObject drops null curves.
     */
    Curve parseCurve(XmlPullParser parser) {
        Curve curve = new Curve();
        try {

            String channelName = getStringAttr(parser, "name");

            if ("position.x".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.PositionX;
            } else if ("position.y".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.PositionY;
            } else if ("position.z".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.PositionZ;
            } else if ("rotation.x".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.RotationX;
            } else if ("rotation.y".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.RotationY;
            } else if ("rotation.z".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.RotationZ;
            } else if ("rotation.w".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.RotationW;
            } else if ("scale.x".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.ScaleX;
            } else if ("scale.y".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.ScaleY;
            } else if ("scale.z".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.ScaleZ;
            } else if ("sprite_pos".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.SpritePosition;
            } else if ("color.r".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.ColorR;
            } else if ("color.g".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.ColorG;
            } else if ("color.b".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.ColorB;
            } else if ("color.a".equalsIgnoreCase(channelName)) {
                curve.channel = CurveChannel.ColorA;
            }


            // Moves onto the element's text content. The enclosing readObject loop then meets the
            // curve's end tag and ignores it.
            parser.next();

            String valueText = parser.getText();
            curve.values = parseFloats(valueText);


        } catch (Exception e) {
            return null;
        }
        return curve;
    }


    /**
     * Reads the name and size attributes, then consumes events up to the closing camera tag so
     * load resumes after it. Any exception is swallowed and the camera built so far is still
     * returned.
     */
    Camera2 readCamera(XmlPullParser parser) {
        Camera2 camera = new Camera2();
        camera.name = getStringAttr(parser, "name");
        camera.size = getFloatAttr(parser, "size");

        try {
            int type = parser.next();


            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "camera".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // The element's text holds the comma-separated matrix values read by
                    // parseFloats.
                    if ("projection_matrix".equals(tagName)) {
                        parser.next();
                        String valueText = parser.getText();
                        float[] matrix = this.parseFloats(valueText);
                        Matrix2 m = new Matrix2(matrix);
                    }

                    if ("view_matrix".equals(tagName)) {
                        parser.next();

                        String valueText = parser.getText();
                        float[] matrix = this.parseFloats(valueText);
                        Matrix2 m = new Matrix2(matrix);
                    }

                }

                type = parser.next();

            }

        } catch (Exception e) {
        }

        Logger.info(TAG, "camera: name=" + camera.name + "\tsize=" + camera.size);
        return camera;
    }


    /**
     * Picks the material subclass from the shader attribute, matched case-insensitively. An
     * unknown shader returns null, and readMaterials still stores that null, so each material
     * keeps its position among the material tags. Exceptions are not caught here and end the whole
     * materials section.
     */
    Material2 readMaterial(XmlPullParser parser) {
        String materialType = getStringAttr(parser, "shader");
        Material2 material = null;

        if ("texture".equalsIgnoreCase(materialType)) {
            TextureMaterial m = new TextureMaterial();
            material = m;
            material.type = MaterialType.Texture;
            material.textureId = getIntAttr(parser, "texture_id");

            // offset and scale are required for this shader. A missing attribute throws
            // NumberFormatException, and a single value throws ArrayIndexOutOfBoundsException.
            String offset = getStringAttr(parser, "offset");
            float[] values = parseFloats(offset);
            material.offset.x = values[0];
            material.offset.y = values[1];

            String scale = getStringAttr(parser, "scale");
            values = parseFloats(scale);
            material.scale.x = values[0];
            material.scale.y = values[1];

            m.maskId = getIntAttr(parser, "mask_id");

            String color = getStringAttr(parser, "color");
            float[] colors = this.parseFloats(color);
            m.color = new Vector4(colors);

            String mask_offset = getStringAttr(parser, "mask_offset");
            // Both mask attributes are optional. When absent, they leave maskOffset and maskScale
            // at the values TextureMaterial gives them.
            if (!"".equalsIgnoreCase(mask_offset)) {
                values = parseFloats(mask_offset);
                m.maskOffset.x = values[0];
                m.maskOffset.y = values[1];
            }

            String mask_scale = getStringAttr(parser, "mask_scale");
            if (!"".equalsIgnoreCase(mask_scale)) {
                values = parseFloats(mask_scale);
                m.maskScale.x = values[0];
                m.maskScale.y = values[1];
            }


        } else if ("blend_multiply".equalsIgnoreCase(materialType)) {
            // Same texture, offset, scale and color attributes as the texture shader, with no mask
            // attributes.
            BlendMultiplyMaterial m = new BlendMultiplyMaterial();
            material = m;
            material.type = MaterialType.BlendMultiply;
            material.textureId = getIntAttr(parser, "texture_id");

            String offset = getStringAttr(parser, "offset");
            float[] values = parseFloats(offset);
            material.offset.x = values[0];
            material.offset.y = values[1];

            String scale = getStringAttr(parser, "scale");
            values = parseFloats(scale);
            material.scale.x = values[0];
            material.scale.y = values[1];


            String color = getStringAttr(parser, "color");
            float[] colors = this.parseFloats(color);
            m.color = new Vector4(colors);

        } else if ("blend_additive".equalsIgnoreCase(materialType)) {
            // Same attribute set as the blend_multiply shader.
            BlendAdditiveMaterial a = new BlendAdditiveMaterial();
            BlendAdditiveMaterial m = a;
            material = m;
            material.type = MaterialType.BlendAdditive;
            material.textureId = getIntAttr(parser, "texture_id");

            String offset = getStringAttr(parser, "offset");
            float[] values = parseFloats(offset);
            material.offset.x = values[0];
            material.offset.y = values[1];

            String scale = getStringAttr(parser, "scale");
            values = parseFloats(scale);
            material.scale.x = values[0];
            material.scale.y = values[1];

            String color = getStringAttr(parser, "color");
            float[] colors = this.parseFloats(color);
            m.color = new Vector4(colors);

        } else if ("matte".equalsIgnoreCase(materialType)) {
            // Reads texture and mask ids and a color; offset and scale are not read for this
            // shader.
            MatteMaterial m = new MatteMaterial();
            material = m;
            material.type = MaterialType.Matte;
            material.textureId = getIntAttr(parser, "texture_id");
            m.maskId = getIntAttr(parser, "mask_id");

            String color = getStringAttr(parser, "color");
            float[] colors = this.parseFloats(color);
            m.color = new Vector4(colors);

        } else if ("color".equalsIgnoreCase(materialType)) {
            // Reads only a color. No texture id is read, so textureId keeps its default.
            ColorMaterial m = new ColorMaterial();
            material = m;
            material.type = MaterialType.Matte;

            String color = getStringAttr(parser, "color");
            float[] colors = this.parseFloats(color);
            m.color = new Vector4(colors);
        }


        return material;
    }

    /**
     * Collects materials until the closing materials tag. An exception stops reading, prints its
     * stack trace, and the materials read so far are still returned.
     */
    Material2[] readMaterials(XmlPullParser parser) {
        Vector<Material2> materialVector = new Vector<Material2>();

        try {
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "materials".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG && "material".equals(parser.getName())) {
                    Material2 material = readMaterial(parser);
                    materialVector.add(material);
                }

                type = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Material2[] materials = new Material2[materialVector.size()];
        materialVector.toArray(materials);
        return materials;
    }


    /**
     * Reads the vertex_count and triangle_count attributes, then the text of the vertices, uvs and
     * triangles children, whose tag names are matched case-insensitively. Errors are swallowed and
     * the mesh is returned as built.
     */
    Mesh readMesh(XmlPullParser parser) {
        Mesh mesh = new Mesh();
        try {
            int vertexCount = getIntAttr(parser, "vertex_count");
            int triangleCount = getIntAttr(parser, "triangle_count");
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "mesh".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("vertices".equalsIgnoreCase(tagName)) {
                        parser.next();
                        FloatBuffer vertices = this.toFloatBuffer(parser.getText());
                    }

                    if ("uvs".equalsIgnoreCase(tagName)) {
                        parser.next();
                        FloatBuffer uvs = this.toFloatBuffer(parser.getText());
                    }

                    if ("triangles".equalsIgnoreCase(tagName)) {
                        parser.next();
                        IntBuffer triangles = this.toIntBuffer(parser.getText());
                    }
                }

                type = parser.next();
            }
        } catch (Exception e) {
        }

        return mesh;
    }


    /**
     * Collects meshes until the closing meshes tag. An exception silently ends the list and the
     * meshes read so far are returned.
     */
    Mesh[] readMeshes(XmlPullParser parser) {
        Vector<Mesh> meshVector = new Vector<Mesh>();
        try {
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "meshes".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG && "mesh".equals(parser.getName())) {
                    Mesh mesh = readMesh(parser);
                    meshVector.add(mesh);
                }

                type = parser.next();
            }

        } catch (Exception e) {
        }

        Mesh[] meshes = new Mesh[meshVector.size()];
        meshVector.toArray(meshes);

        return meshes;
    }


    /**
     * Reads a node's name and children recursively. A child's readNode stops on the child's own
     * closing node tag, so this loop's end check only ever sees this node's closing tag. Any
     * exception inside the loop is logged and null is returned.
     */
    Node readNode(XmlPullParser parser, Node parentNode) {

        Node node = new Node();
        node.name = getStringAttr(parser, "name");
        int aniIndex = getIntAttr(parser, "animation");

        Matrix2 nodeMatrix = new Matrix2();

        Logger.info(TAG, "Node:" + node.name);

        if (aniIndex >= 0 && this.animations != null) {
            Animation2[] animations = this.animations;
            if (animations.length > 0) {
                Animation2 ani = animations[0];
                throw new NullPointerException();
            }
        }

        Vector<Node> childNodeVector = new Vector<Node>();

        try {
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "node".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();

                    if ("node".equals(tagName)) {
                        Node newNode = this.readNode(parser, node);
                        childNodeVector.add(newNode);
                    }


                    if ("matrix".equals(tagName)) {

                        parser.next();
                        String valueText = parser.getText();
                        // The matrix text holds four rows separated by semicolons, which are
                        // joined with commas into one list. Fewer than four rows throws
                        // ArrayIndexOutOfBoundsException, which makes the node null. For example,
                        // "1,0,0,5;0,1,0,0;0,0,1,0;0,0,0,1" gives 16 values.
                        String[] lines = valueText.split(";");
                        valueText = lines[0] + "," + lines[1] + "," + lines[2] + "," + lines[3];
                        Logger.info(TAG, "matrix:" + valueText);
                        float[] values = parseFloats(valueText);

                        // Only a full 4x4 matrix is kept; four rows of three values give 12
                        // values, and the node matrix is set to null.
                        if (values.length == 16) {
                            float[] temp = new float[16];
                            float[] transposed = new float[16];
                            for (int i = 0; i < 16; i++) {
                                temp[i] = 0;
                            }

                            // The file stores the matrix row-major and android.opengl.Matrix works
                            // column-major, so it is transposed. A first row of "1,0,0,5" puts the
                            // translation 5 at index 12 of transposed, not index 3.
                            Matrix.transposeM(transposed, 0, values, 0);

                            node.matrix = new Matrix2(transposed);
                        } else {
                            node.matrix = null;
                        }
                    }

                    // Sprites are looked up by their id attribute, not by array index, and no
                    // match leaves sprite null. If the sprites array is null, the lookup throws
                    // and the node becomes null, so the sprites section needs to come before
                    // screens.
                    if ("sprite".equals(tagName)) {
                        int spriteId = this.getIntAttr(parser, "sprite");
                        Sprite sprite = null;

                        int count = sprites.length;
                        for (int i = 0; i < count; i++) {
                            if (sprites[i].id == spriteId) {
                                sprite = sprites[i];
                                break;
                            }
                        }


                        // A sprite reference must carry a color; a missing one throws
                        // NumberFormatException, and the node becomes null.
                        String color = this.getStringAttr(parser, "color");
                        float[] values = parseFloats(color);
                        Vector4 rgba = new Vector4(values);

                        // A missing start attribute reads as 0.
                        float start = this.getFloatAttr(parser, "start");
                    }
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            return null;
        }


        if (childNodeVector.size() > 0) {
            childNodeVector.toArray(new Node[childNodeVector.size()]);
        }

        return node;
    }

    /**
     * Reads material and mesh ids, which are -1 when absent, then the transform, curve and
     * mceobject children. Any exception returns null, and readScreen drops that object.
     */
    SceneObject readObject(XmlPullParser parser) {
        Vector<Curve> curveVector = new Vector<Curve>();
        SceneObject object = new SceneObject();
        getStringAttr(parser, "name");
        String objectType = getStringAttr(parser, "type");
        object.materialId = getIntAttr(parser, "material_id");
        object.meshId = getIntAttr(parser, "mesh_id");


        if ("mesh".equalsIgnoreCase(objectType)) {
            ObjectType meshType = ObjectType.Mesh;
        }

        try {

            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "object".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG) {

                    String tagName = parser.getName();

                    // All three transform attributes are required; a missing one throws, and the
                    // whole object is discarded.
                    if ("transform".equalsIgnoreCase(tagName)) {
                        String postionText = getStringAttr(parser, "position");
                        float[] values = parseFloats(postionText);
                        object.position = new Vector3(values);

                        String scaleText = getStringAttr(parser, "scale");
                        values = parseFloats(scaleText);
                        object.scale = new Vector3(values);

                        String rotationText = getStringAttr(parser, "rotation");
                        values = parseFloats(rotationText);
                        object.rotation = new Vector4(values);
                    } else if ("curve".equalsIgnoreCase(tagName)) {
                        Curve curve = parseCurve(parser);
                        if (curve != null) {
                            curveVector.add(curve);
                        }
                    } else if ("mceobject".equalsIgnoreCase(tagName)) {
                        // These attribute names are matched case-sensitively, so only "SubU" and
                        // "SubV" are found; missing ones read as -1.
                        object.subU = getIntAttr(parser, "SubU");
                        object.subV = getIntAttr(parser, "SubV");
                    }
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            return null;
        }

        // object.prepare runs before the curves are attached, so it sees the transform and
        // subdivision values but no curves.
        object.prepare();
        if (curveVector.size() > 0) {
            Curve[] curves = new Curve[curveVector.size()];
            curveVector.toArray(curves);
            object.curves = curves;
        }

        return object;
    }

    /**
     * A missing aspect attribute reads as 0. For example, with screenAspect 0.5625 a screen with
     * aspect 0.6 differs by 0.0375 and is kept.
     */
    Screen readScreen(XmlPullParser parser) {
        Screen screen = new Screen();
        getStringAttr(parser, "name");
        screen.aspect = getFloatAttr(parser, "aspect");

        Vector<SceneObject> objects = new Vector<SceneObject>();
        // screens whose aspect differs from the requested one are skipped
        boolean skip_xxx = false;
        if (screenAspect > 0 && Math.abs(screenAspect - screen.aspect) > 0.1) {
            skip_xxx = true;
            Logger.warn("ThemeData", "xxxxx readScreen()  skip:" + skip_xxx);
        }

        try {
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "screen".equals(parser.getName())) {
                    break;
                }

                // A skipped screen still consumes its events up to its closing tag, so the parser
                // stays aligned for readScreens.
                if (skip_xxx) {
                    type = parser.next();
                    continue;
                }

                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();

                    if ("node".equals(tagName)) {
                        // readNode consumes the node's whole subtree, so its child tags are not
                        // seen again by this loop.
                        Node _node = this.readNode(parser, null);
                    }

                    if ("object".equals(tagName)) {
                        SceneObject object = readObject(parser);
                        if (object != null) {
                            objects.add(object);
                        }
                    }

                    // Unlike node matrices, these values are used in file order with no transpose,
                    // and the screen keeps the inverse of the parsed matrix.
                    if ("projection_matrix".equals(tagName)) {
                        parser.next();
                        String valueText = parser.getText();
                        float[] matrix = this.parseFloats(valueText);
                        Matrix2 m = new Matrix2(matrix);
                        screen.projection = m.inverse();
                    }

                    if ("view_matrix".equals(tagName)) {
                        parser.next();
                        String valueText = parser.getText();
                        float[] matrix = this.parseFloats(valueText);
                        Matrix2 m = new Matrix2(matrix);
                        screen.view = m.inverse();
                    }

                }

                type = parser.next();

            }
        } catch (Exception e) {
            // Failures here are logged at info level, and the screen is dropped.
            Logger.info(TAG, e.getMessage());
            return null;
        }


        // The screen is dropped only after its events have been consumed.
        if (skip_xxx) {
            return null;
        }
        SceneObject[] _objects = new SceneObject[objects.size()];
        objects.toArray(_objects);
        screen.objects = _objects;

        return screen;
    }


    /**
     * Starts from any screens already loaded, so several screens sections accumulate, and screens
     * that come back null are left out. Returns null when there are no screens at all, or when an
     * exception occurs, which also discards the earlier screens.
     */
    Screen[] readScreens(XmlPullParser parser) {

        Vector<Screen> screenVector = new Vector<Screen>();
        if (this.screens != null) {
            for (Screen scr : screens) {
                screenVector.add(scr);
            }
        }

        try {
            int type = parser.next();


            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "screens".equals(parser.getName())) {
                    break;
                }
                if (type == XmlPullParser.START_TAG && "screen".equals(parser.getName())) {


                    Screen screen = readScreen(parser);
                    if (screen != null) {
                        screenVector.add(screen);
                    }
                }

                type = parser.next();

            }
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            return null;
        }

        if (screenVector.size() <= 0) {
            return null;
        }

        Screen[] _screens = new Screen[screenVector.size()];
        screenVector.toArray(_screens);

        return _screens;
    }

    /**
     * Reads name, id and texture id, then the text of the vertices, uv and triangle children.
     * These names are case-sensitive and singular, unlike the uvs and triangles tags used by
     * meshes. Returns null when a child's values fail to parse.
     */
    Sprite readSprite(XmlPullParser parser) {
        Sprite sprite = new Sprite();
        sprite.name = getStringAttr(parser, "name");
        sprite.id = getIntAttr(parser, "id");
        sprite.texture = getIntAttr(parser, "texture");

        Logger.info(TAG, "sprite:" + sprite.name);

        try {
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "sprite".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("vertices".equals(tagName)) {
                        parser.next();
                        FloatBuffer vertices = this.toFloatBuffer(parser.getText());
                    }

                    if ("uv".equals(tagName)) {
                        parser.next();
                        FloatBuffer uv = this.toFloatBuffer(parser.getText());
                    }

                    if ("triangle".equals(tagName)) {
                        parser.next();
                        IntBuffer triangles = this.toIntBuffer(parser.getText());
                    }

                }

                type = parser.next();
            }

        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            return null;
        }

        return sprite;
    }

    /**
     * Unlike readMaterials and readMeshes, an exception here discards the whole section and
     * returns null.
     */
    Sprite[] readSprites(XmlPullParser parser) {
        Vector<Sprite> spriteVector = new Vector<Sprite>();

        try {
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "sprites".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG && "sprite".equals(parser.getName())) {
                    // A sprite that fails to parse is dropped.
                    Sprite sprite = readSprite(parser);
                    if (sprite != null) {
                        spriteVector.add(sprite);
                    }
                }

                type = parser.next();
            }

        } catch (Exception e) {
            return null;
        }
        Sprite[] sprites = new Sprite[spriteVector.size()];
        spriteVector.toArray(sprites);

        return sprites;
    }

    /**
     * Each texture is loaded as soon as its tag is read and uploaded later by prepare. The path
     * joins basePath, a slash and the file attribute, so "/data/theme" and "bg.png" give
     * "/data/theme/bg.png". An exception discards the whole section and returns null.
     */
    Texture[] readTextures(XmlPullParser parser, int flags) {
        Vector<Texture> textureVector = new Vector<Texture>();

        try {
            int type = parser.next();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG && "textures".equals(parser.getName())) {
                    break;
                }

                if (type == XmlPullParser.START_TAG && "texture".equals(parser.getName())) {
                    Texture texture = new Texture();
                    texture.id = this.getIntAttr(parser, "id");
                    texture.path = basePath + "/" + this.getStringAttr(parser, "file");
                    texture.load(flags);

                    textureVector.add(texture);

                    // The wrap mode is set after the texture has loaded; any value other than
                    // clamp or repeat keeps the Texture's default wrap.
                    String wrapMode = this.getStringAttr(parser, "wrap");
                    if ("clamp".equals(wrapMode)) {
                        texture.wrap = GLES20.GL_CLAMP_TO_EDGE;
                    } else if ("repeat".equals(wrapMode)) {
                        texture.wrap = GLES20.GL_REPEAT;
                    }

                    Logger.info(TAG, "texture:" + texture.path);
                }
                type = parser.next();
            }
        } catch (Exception e) {
            return null;
        }

        Texture[] textures = new Texture[textureVector.size()];
        textureVector.toArray(textures);
        return textures;
    }
}
