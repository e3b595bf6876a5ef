// Stand-in for the third-party share service, written for this project: names the target the
// share went to (here the system chooser).
package cn.sharesdk.framework;

public class Platform {

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
