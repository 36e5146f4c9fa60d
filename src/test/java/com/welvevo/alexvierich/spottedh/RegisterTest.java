/*
 * Tests registration from the login screen's register button. The form sends an e-mail address, a
 * user name and two passwords; the verify step takes the code the server issued, and activation
 * returns to the login screen. Each failure is checked by the toast it leaves.
 */
package com.welvevo.alexvierich.spottedh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import stubs.Host;

public class RegisterTest extends AppTestBase {

    private RegisterActivity openRegister() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.register_button).performClick();
        return Host.follow(login);
    }

    private static void register(RegisterActivity screen, String email, String username, String password, String confirm) {
        type(screen, R.id.school_email, email);
        type(screen, R.id.userNameField, username);
        type(screen, R.id.password_register, password);
        type(screen, R.id.confirmPasswordField, confirm);
        screen.findViewById(R.id.register_account_button).performClick();
        Host.settle();
    }

    private static void verify(RegisterActivity screen, String code) {
        type(screen, R.id.verifyField, code);
        screen.findViewById(R.id.verify_button).performClick();
        Host.settle();
    }

    @Test
    public void registerActivateThenLogIn() throws Exception {
        RegisterActivity screen = openRegister();
        register(screen, "cy@hillcrest.edu", "cy", "pw", "pw");
        // A good registration copies the user name into the verify form's field.
        assertEquals("cy", ((EditText) screen.findViewById(R.id.verifyUsername)).getText().toString());

        verify(screen, server.verificationCode("cy"));
        assertEquals("Account Activated!", toast());
        assertTrue(Host.follow(screen) instanceof LoginActivity);

        // The school follows from the e-mail's domain; the intent extra holds its lowercase name,
        // not the display name.
        assertEquals("hillcrest", logIn("cy", "pw").getIntent().getStringExtra("school"));
    }

    @Test
    public void registerChecksItsFieldsAndShowsTheServersReasons() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        RegisterActivity screen = openRegister();
        register(screen, "cy@hillcrest.edu", "", "pw", "pw");
        assertEquals("Please complete all fields", toast());
        // Passwords are compared case-sensitively, so pw and PW don't match.
        register(screen, "cy@hillcrest.edu", "cy", "pw", "PW");
        assertEquals("Passwords don't match", toast());
        register(screen, "cy@gmail.com", "cy", "pw", "pw");
        assertEquals("That e-mail address belongs to no school", toast());
        // A new e-mail address doesn't help when the user name exists already.
        register(screen, "ada2@lakeside.edu", "ada", "pw", "pw");
        assertEquals("That user name is taken", toast());

        register(screen, "cy@hillcrest.edu", "cy", "pw", "pw");
        verify(screen, "");
        assertEquals("Please complete all fields", toast());
        verify(screen, "not the code");
        assertEquals("Wrong verification code", toast());

        server.stop();
        // With the server gone any code fails, so the screen must stay open rather than finish.
        verify(screen, "123456");
        assertFalse(screen.isFinishing());
    }
}
