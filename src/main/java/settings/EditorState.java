package settings;

/**
 * State the text editor keeps for the clip being edited (the text screen holds one).
 */
public class EditorState {
}
