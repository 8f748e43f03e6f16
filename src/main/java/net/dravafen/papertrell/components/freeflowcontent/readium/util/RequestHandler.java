/*
 * Contract for objects that first decide whether to take a Request, then build its Response.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium.util;

public interface RequestHandler {

    boolean shouldHandleRequest(Request request);

    Response handleRequest(Request request);

}
