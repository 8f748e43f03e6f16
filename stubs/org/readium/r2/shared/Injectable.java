// Stand-in for Readium's org.readium.r2.shared.Injectable (Readium r2-shared is not served by
// Maven Central). Written from the app's calls only: the kinds of resource the server puts into
// every page it serves, with the path segment they are served under.
package org.readium.r2.shared;

public enum Injectable {
    Script("scripts"),
    Style("styles");

    private final String rawValue;

    Injectable(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
