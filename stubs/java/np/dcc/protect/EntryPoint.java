// Stand-in for the np.dcc code protector's entry point (not a library; no native code here): registers no native methods.
package np.dcc.protect;

import android.util.Log;

public final class EntryPoint {
    private EntryPoint() {
    }

    /**
     * The protector registered the native bodies of class number classId here. Those methods have
     * Java bodies in this build, so there is nothing to register; the call is only logged.
     */
    public static void stub(int classId) {
        Log.d("EntryPoint", "class " + classId + ": no native methods to register");
    }
}
