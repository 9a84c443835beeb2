/*
 * String keys for contact-us; KEY_MODEL names the model entry the fragment reads.
 */
package com.melralor.mooestroudla.contactUs;

public class ContactUsConstants
{
    public final static String CONTACT_US = "contactUsV2";
    public final static String KEY_MODEL = "public";
}
