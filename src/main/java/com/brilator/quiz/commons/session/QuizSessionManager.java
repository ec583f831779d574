/*
 * Keeps one quiz login, made of student details and a quiz id, in the private QuizPref
 * SharedPreferences file so it outlives the process. createQuizLoginSession writes all fields with
 * one synchronous commit, and getQuizLoginDetails reads them back into a map keyed by the public
 * KEY_ constants. clearSession wipes the whole file. The constructor opens the file and one Editor
 * that every write reuses.
 */
package com.brilator.quiz.commons.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class QuizSessionManager {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Sharedpref file name
	private static final String PREF_NAME = "QuizPref";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";

	/**
	 * Public so callers can look values up, by the same names, in the map that getQuizLoginDetails
	 * returns.
	 */
	public static final String KEY_QUIZ_STUDENT_ID = "quiz_student_id";

	public static final String KEY_QUIZ_STUDENT_NAME = "quiz_student_name";

	public static final String KEY_QUIZ_ID = "quiz_id";

	public static final String KEY_QUIZ_STUDENT_MOBILE = "quiz_student_mobile";

	public static final String KEY_QUIZ_STUDENT_EMAIL = "quiz_student_email";

	public static final String KEY_QUIZ_STUDENT_GENDER = "quiz_student_gender";

	public static final String KEY_QUIZ_STUDENT_IMAGE = "quiz_student_image";

	// Constructor
	public QuizSessionManager(Context context) {
		this._context = context;
		// Every instance built with the same file name reads and writes the same stored data.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createQuizLoginSession(String student_id, String student_name,
			String quiz_id, String student_mobile, String student_email,
			String student_gender, String student_image) {
		// Storing student and quiz details in pref
		editor.putString(KEY_QUIZ_STUDENT_ID, student_id);
		// A null argument here, or in any other putString call in this method, removes that key
		// instead of storing a value.
		editor.putString(KEY_QUIZ_STUDENT_NAME, student_name);
		editor.putString(KEY_QUIZ_ID, quiz_id);
		editor.putString(KEY_QUIZ_STUDENT_MOBILE, student_mobile);

		editor.putString(KEY_QUIZ_STUDENT_EMAIL, student_email);

		editor.putString(KEY_QUIZ_STUDENT_GENDER, student_gender);

		editor.putString(KEY_QUIZ_STUDENT_IMAGE, student_image);

		// commit changes
		editor.commit();
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getQuizLoginDetails() {
		HashMap<String, String> student = new HashMap<String, String>();
		// A key that was never stored, or was removed, maps to null, so the map always holds all
		// seven keys, even before any login.
		student.put(KEY_QUIZ_STUDENT_ID, pref.getString(KEY_QUIZ_STUDENT_ID, null));
		student.put(KEY_QUIZ_STUDENT_NAME,
				pref.getString(KEY_QUIZ_STUDENT_NAME, null));
		student.put(KEY_QUIZ_ID, pref.getString(KEY_QUIZ_ID, null));
		student.put(KEY_QUIZ_STUDENT_MOBILE,
				pref.getString(KEY_QUIZ_STUDENT_MOBILE, null));
		student.put(KEY_QUIZ_STUDENT_EMAIL,
				pref.getString(KEY_QUIZ_STUDENT_EMAIL, null));
		student.put(KEY_QUIZ_STUDENT_GENDER,
				pref.getString(KEY_QUIZ_STUDENT_GENDER, null));
		student.put(KEY_QUIZ_STUDENT_IMAGE,
				pref.getString(KEY_QUIZ_STUDENT_IMAGE, null));

		// return user
		return student;
	}

	/**
	 * Clear session details
	 * */
	public void clearSession() {
		// Clearing all data from Shared Preferences
		editor.clear();
		// clear removes every key in QuizPref, not only the seven above, and commit blocks until
		// the file is written.
		editor.commit();
	}
}
