package net.dravafen.papertrell.components.freeflowcontent.readium.util;

/**
 * A request a WebView makes, as RequestHandler decides on and answers it.
 */
public class Request {
}
