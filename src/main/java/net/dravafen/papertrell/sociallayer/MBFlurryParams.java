package net.dravafen.papertrell.sociallayer;

/**
 * Names of the analytics events of the social layer.
 */
public class MBFlurryParams {

	public static final String NEWSLETTER_SIGNUP = "NewsLetterSignUp";
}
