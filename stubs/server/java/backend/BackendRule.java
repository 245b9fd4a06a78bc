// Stand-in for the app's backend (not to be had): a JUnit rule that runs the replacement server around a test class or test.
package backend;

import org.junit.rules.ExternalResource;

/**
 * Use as {@code @ClassRule public static BackendRule backend = new BackendRule();}: starts
 * {@link BackendServer} on a free loopback port before the tests (the app then reads its address
 * from the setting) and stops it after them.
 */
public class BackendRule extends ExternalResource {
    private String url;

    @Override
    protected void before() {
        url = BackendServer.start();
    }

    @Override
    protected void after() {
        BackendServer.stop();
    }

    /** The server's base URL while it runs. */
    public String url() {
        return url;
    }
}
