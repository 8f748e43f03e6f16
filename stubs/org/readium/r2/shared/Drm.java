// Stand-in for Readium's DRM description (Readium r2-shared is not served by Maven Central).
// Written from the app's calls only: the app asks a container for its DRM and opens only books
// without one; the parser marks a book that carries a licence document (META-INF/license.lcpl).
package org.readium.r2.shared;

public class Drm {
}
