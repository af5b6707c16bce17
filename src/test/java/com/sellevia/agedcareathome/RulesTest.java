/*
 * Checks the input rules that registration, login and the card forms depend on. Some checks go
 * through real screens, typing into fields, tapping, then reading back the latest toast. The rest
 * call the utilities directly to pin edge cases: a lowercase check digit, an unparsable date,
 * unknown card codes and labels, and the exact 500 ms click boundary. The last test fetches the
 * key from the backend, started once for the class, and shows that standard AES/ECB/PKCS5
 * decryption undoes the app's encryption.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonParser;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.login.RegisterActivity;
import com.sellevia.agedcareathome.util.AesUtil;
import com.sellevia.agedcareathome.util.Base64Util;
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.DateUtils;
import com.sellevia.agedcareathome.util.IdCardValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The rules registration, login and the card forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void phoneRuleOnRegisterScreen() {
        RegisterActivity screen = Robolectric.setupActivity(RegisterActivity.class);
        EditText phone = screen.findViewById(R.id.phoneNumber);
        // Two spaces get the "enter a number" toast, not the "wrong number" one, so the screen
        // trims before testing for empty.
        phone.setText("  ");
        tap(screen.findViewById(R.id.verify));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // This number has eleven digits and is still refused, so the rule checks more than length.
        phone.setText("12800138000");
        tap(screen.findViewById(R.id.verify));
        assertEquals("您输入的手机号码有误", ShadowToast.getTextOfLatestToast());

        assertTrue(RegexUtils.isPhoneNumber("13800138000"));
        // Twelve digits are refused, so the pattern is anchored at both ends.
        assertFalse(RegexUtils.isPhoneNumber("138001380001"));
    }

    @Test
    public void blankPasswordStopsLoginBeforeAnyRequest() {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.userName)).setText("zhangsan");
        ((EditText) screen.findViewById(R.id.password)).setText(" \t ");
        // Tabs and spaces count as a blank password; the toast appears before any login request.
        tap(screen.findViewById(R.id.user_login_row));
        assertEquals(screen.getString(R.string.inputPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idCardCheckDigit() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        // The X check digit is accepted in either case.
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
        assertTrue(IdCardValidator.isValid("330281195001011237"));
        // These two numbers differ only in the last digit, so the check digit alone is what gets
        // 1238 refused.
        assertFalse(IdCardValidator.isValid("330281195001011238"));
        // A fifteen-character number is refused.
        assertFalse(IdCardValidator.isValid("330281500101123"));
    }

    @Test
    public void datesParseWithoutThrowing() {
        // A leap day survives parse and format unchanged.
        assertEquals("2024-02-29", DateUtils.format(DateUtils.parse("2024-02-29", "yyyy-MM-dd"), "yyyy-MM-dd"));
        // Unparsable text gives null instead of an exception.
        assertNull(DateUtils.parse("明天", "yyyy-MM-dd"));
    }

    @Test
    public void cardTypesMapBothWays() {
        String label = CardTypeUtils.getTypeName("62");
        assertEquals("60周岁（含）以上重度失能失智", label);
        assertEquals("62", CardTypeUtils.toCardTypeCode(label));
        assertEquals("20", CardTypeUtils.toCode(CardTypeUtils.toLabel("20")));
        assertEquals("99", CardTypeUtils.getTypeName("99"));
        assertEquals("其他", CardTypeUtils.toCardTypeCode("其他"));
    }

    @Test
    public void clickWindowIs500ms() {
        // Half of Long.MIN_VALUE puts the last click far in the past. The current time minus it
        // still fits in a long, where Long.MIN_VALUE itself would wrap to a negative gap.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        assertFalse(ClickUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        // 499 ms after an accepted click is still inside the window.
        assertTrue(ClickUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // At exactly 500 ms from the first click, the click is accepted. The fast click at 499 ms
        // therefore did not move the reference time.
        assertFalse(ClickUtils.isFastClick());
    }

    @Test
    public void aesWithServerKeyRoundTrips() throws Exception {
        String reply = MyApplication.apiService.getKey().blockingFirst().string();
        // The server's reply carries the Base64 key in its "data" field.
        String key = JsonParser.parseString(reply).getAsJsonObject().get("data").getAsString();
        String sent = Base64Util.encode(AesUtil.encrypt("13800138000".getBytes(), AesUtil.parseKey(key)));

        // The cipher is built with the JDK's own classes, so the check does not depend on AesUtil
        // for decryption.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
        assertArrayEquals("13800138000".getBytes(), cipher.doFinal(Base64.getDecoder().decode(sent)));
    }
}
