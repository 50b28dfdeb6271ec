/*
 * Turns the OTP screen's navigation Bundle into a holder of its two strings with no setters. It
 * checks "mobileNo" before "otpId", so the first missing or null value decides which exception is
 * thrown. Only fromBundle can create an instance, which lets the getters, equals, hashCode and
 * toString rely on both values being present.
 */
package com.drarobex.onboarding.ui.otp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Reads mobileNo and otpId from the OTP screen's bundle. Both are required and never null once
 * built.
 */
public class OtpVerificationFragmentArgs implements NavArgs {
	private final HashMap arguments = new HashMap();

	private OtpVerificationFragmentArgs() {
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public static OtpVerificationFragmentArgs fromBundle(@NonNull Bundle bundle) {
		OtpVerificationFragmentArgs
			__result = new OtpVerificationFragmentArgs();
		bundle.setClassLoader(
			OtpVerificationFragmentArgs.class.getClassLoader());
		// An absent key, or a key that is present with a null value, throws.
		if (bundle.containsKey("mobileNo")) {
			// getString returns null both for a stored null and for a value of another type under
			// this key, and either case throws below.
			String mobileNo = bundle.getString("mobileNo");
			if (mobileNo == null) {
				throw new IllegalArgumentException(
					"Argument \"mobileNo\" is marked as non-null "
						+ "but was passed a null value.");
			}
			__result.arguments.put("mobileNo", mobileNo);
		}
		else {
			throw new IllegalArgumentException(
				"Required argument \"mobileNo\" is missing and does not"
					+ " have an android:defaultValue");
		}
		// Reached only after mobileNo passed, so a bundle missing both keys reports mobileNo.
		if (bundle.containsKey("otpId")) {
			String otpId = bundle.getString("otpId");
			if (otpId == null) {
				throw new IllegalArgumentException(
					"Argument \"otpId\" is marked as non-null "
						+ "but was passed a null value.");
			}
			__result.arguments.put("otpId", otpId);
		}
		else {
			throw new IllegalArgumentException(
				"Required argument \"otpId\" is missing and does not"
					+ " have an android:defaultValue");
		}
		return __result;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public String getMobileNo() {
		// Never null, since fromBundle either stores a non-null value under this key or throws.
		return (String) arguments.get("mobileNo");
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public String getOtpId() {
		return (String) arguments.get("otpId");
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		OtpVerificationFragmentArgs that =
			(OtpVerificationFragmentArgs) object;
		// Both instances come from fromBundle, so the presence checks always agree and only the
		// string values decide.
		if (arguments.containsKey("mobileNo")
			!= that.arguments.containsKey("mobileNo")) {
			return false;
		}
		if (getMobileNo() != null ? !getMobileNo().equals(that.getMobileNo())
			: that.getMobileNo() != null) {
			return false;
		}
		if (arguments.containsKey("otpId")
			!= that.arguments.containsKey("otpId")) {
			return false;
		}
		if (getOtpId() != null ? !getOtpId().equals(that.getOtpId())
			: that.getOtpId() != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// For example, hashes m and o give (31 + m) * 31 + o, with int overflow wrapping around.
		result = 31 * result + (getMobileNo() != null ? getMobileNo().hashCode()
			: 0);
		result = 31 * result + (getOtpId() != null ? getOtpId().hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "OtpVerificationFragmentArgs{"
			+ "mobileNo=" + getMobileNo()
			+ ", otpId=" + getOtpId()
			+ "}";
	}
}
