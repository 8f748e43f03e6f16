package net.dravafen.papertrell.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void loginValidationAcceptsOnlyAWellFormedEmail() {
		assertEquals("", Utils.loginValidation("reader@mail.example"));
		assertFalse(Utils.loginValidation("").isEmpty());
		assertFalse(Utils.loginValidation("reader@").isEmpty());
		assertFalse(Utils.loginValidation("reader.mail.example").isEmpty());
	}

	@Test
	public void loginHeaderPartsAreSplitAndEncoded() {
		assertEquals("u@x.example", TextUtils.getUserNameOrPassWord("u@x.example:pa:ss", 0));
		assertEquals("pa:ss", TextUtils.getUserNameOrPassWord("u@x.example:pa:ss", 1));
		assertEquals("pa:ss", new String(Base64.decode(TextUtils.getEncryptedData("pa:ss"), Base64.DEFAULT),
				StandardCharsets.UTF_8));
	}

	@Test
	public void queryStringOfAnImageUriIsParsed() {
		String query = Utils.getQueryStringFromImageUri("http://h/img.png?processparams=400X1200&scaleimage");
		HashMap<String, String> map = Utils.getQueryStringMap(query);
		assertEquals("400X1200", map.get("processparams"));
		assertEquals("", map.get("scaleimage"));
		assertEquals(2, map.size());
		assertNull(Utils.getQueryStringMap(Utils.getQueryStringFromImageUri("http://h/img.png")));
	}

	@Test
	public void md5HashIsOfTheFilesBytes() throws Exception {
		File file = File.createTempFile("md5", ".bin");
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				String.format("%032x", new java.math.BigInteger(1, Utils.getMD5Hash(file.getAbsolutePath()))));
	}

	@Test
	public void docNodeValuesComeInTagOrderAndMissingOnesAreEmpty() {
		String xml = "<Result><Message>ok</Message><Status>success</Status><StatusCode>200</StatusCode></Result>";
		String[] values = XMLUtils.getDocNodeValue(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				new String[]{"StatusCode", "Status", "Value", "Message"}, false);
		assertArrayEquals(new String[]{"200", "success", "", "ok"}, values);
		assertArrayEquals(new String[]{"", ""}, XMLUtils.getDocNodeValue(null, new String[]{"A", "B"}, false));
	}

	@Test
	public void sharedPrefKeepsValuesAndGivesDefaults() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(SharedPref.getValueBookShelf(context, SharedPref.BookShelfSharedPrefKeys.RESTORED_SUBSCRIPTION, false));
		assertEquals(-1, SharedPref.getSubscriptionStatusPref(context));
		SharedPref.setValueBookShelf(context, SharedPref.BookShelfSharedPrefKeys.RESTORED_SUBSCRIPTION, true);
		SharedPref.saveSubscriptionStatusPref(context, 1);
		SharedPref.saveSubscriptionExpiryDatePref(context, "2030-01-01");
		assertEquals(true, SharedPref.getValueBookShelf(context, SharedPref.BookShelfSharedPrefKeys.RESTORED_SUBSCRIPTION, false));
		assertFalse(SharedPref.getValueBookShelf(context, SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, false));
		assertEquals(1, SharedPref.getSubscriptionStatusPref(context));
		assertEquals("2030-01-01", SharedPref.getSubscriptionExpiryDatePref(context));
		assertEquals("", SharedPref.getSubscriptionStartDatePref(context));
	}

	@Test
	public void brightnessAbove130CountsAsLight() {
		assertEquals(255, ColorUtils.getBrightness(Color.WHITE));
		assertEquals(0, ColorUtils.getBrightness(Color.BLACK));
		assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.rgb(140, 140, 140)));
		assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.rgb(120, 120, 120)));
	}
}
