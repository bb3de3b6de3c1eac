/*
 * Holds the settings of one remote input in public fields and turns them into a platform
 * RemoteInput. toRemoteInput and toRemoteInputs both go through ResultsHelper.buildRemoteInput.
 * That method copies the key, label, choices, free-form flag and extras into a
 * RemoteInput.Builder. It adds allowed data types only on API 26 and later, and the edit-choices
 * setting only on API 29 and later. The nested helpers wrap the platform calls for those API
 * levels and for moving results into and out of an Intent.
 */
package app.compat;

import android.app.RemoteInput;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

/**
 * RemoteInput の設定値を保持し、android.app.RemoteInput に変換するクラス。
 */
public final class RemoteInputSpec {
	/**
	 * Passed to the RemoteInput.Builder constructor, so it becomes the key the results are stored
	 * under.
	 */
	public String resultKey;
	public CharSequence label;
	public CharSequence[] choices;
	public boolean allowFreeFormInput;
	public Bundle extras;
	/**
	 * Applied only when running on API 29 or later; below that it is ignored.
	 */
	public int editChoicesBeforeSending;
	/**
	 * On API 26 and later, each entry is marked as allowed on the builder; a null set adds none.
	 */
	public Set<String> allowedDataTypes;

	public CharSequence[] getChoices() {
		return choices;
	}

	public CharSequence getLabel() {
		return label;
	}

	public String getResultKey() {
		return resultKey;
	}

	public boolean isAllowFreeFormInput() {
		return allowFreeFormInput;
	}

	public Bundle getExtras() {
		return extras;
	}

	public int getEditChoicesBeforeSending() {
		return editChoicesBeforeSending;
	}

	public Set<String> getAllowedDataTypes() {
		return allowedDataTypes;
	}

	/**
	 * RemoteInput が DATA のみかどうかを返す。
	 *
	 * @return データのみなら true 、テキストの入力受付を含んでいたら false 。
	 */
	public boolean isDataOnly() {
		return !isAllowFreeFormInput()
				&& (getChoices() == null || getChoices().length == 0)
				&& (getAllowedDataTypes() != null && !getAllowedDataTypes().isEmpty());
	}

	//region RemoteInput Helper

	/**
	 * API26 以降の RemoteInput 部位。
	 */
	public static class DataHelper {
		public static RemoteInput.Builder setAllowDataType(RemoteInput.Builder builder,
				String mimeType, boolean allow) {
			return builder.setAllowDataType(mimeType, allow);
		}

		/**
		 * The argument is cast to RemoteInput, so any other type throws ClassCastException.
		 */
		public static Set<String> getAllowedDataTypes(Object remoteInput) {
			return ((RemoteInput) remoteInput).getAllowedDataTypes();
		}

		public static Map<String, Uri> getDataResultsFromIntent(
				Intent intent, String remoteInputResultKey) {
			return RemoteInput.getDataResultsFromIntent(intent, remoteInputResultKey);
		}

		public static void addDataResultToIntent(
				RemoteInputSpec remoteInput,
				Intent intent,
				Map<String, Uri> results) {
			// A new platform RemoteInput is built from the spec for each call before the results
			// are attached.
			RemoteInput.addDataResultToIntent(toRemoteInput(remoteInput), intent, results);
		}
	}

	public static class EditChoicesHelper {
		public static RemoteInput.Builder setEditChoicesBeforeSending(RemoteInput.Builder builder,
				int editChoicesBeforeSending) {
			return builder.setEditChoicesBeforeSending(editChoicesBeforeSending);
		}

		public static int getEditChoicesBeforeSending(Object remoteInput) {
			return ((RemoteInput) remoteInput).getEditChoicesBeforeSending();
		}
	}

	public static class ResultsHelper {
		public static Bundle getResultsFromIntent(Intent intent) {
			return RemoteInput.getResultsFromIntent(intent);
		}

		public static void addResultsToIntent(Object remoteInputs, Intent intent,
				Bundle results) {
			// The argument must be a RemoteInput[]; it is cast without a check.
			RemoteInput.addResultsToIntent((RemoteInput[]) remoteInputs, intent,
					results);
		}

		public static RemoteInput buildRemoteInput(RemoteInputSpec remoteInput) {
			// The builder is created in every case; the later API-gated steps only add to it.
			final RemoteInput.Builder builder = new RemoteInput.Builder(remoteInput.getResultKey())
					.setLabel(remoteInput.getLabel())
					.setChoices(remoteInput.getChoices())
					.setAllowFreeFormInput(remoteInput.isAllowFreeFormInput())
					.addExtras(remoteInput.getExtras());

			// setAllowDataType is only called on API 26 and later.
			if (Build.VERSION.SDK_INT >= 26) {
				Set<String> allowedDataTypes = remoteInput.getAllowedDataTypes();
				if (allowedDataTypes != null) {
					for (String type : allowedDataTypes) {
						DataHelper.setAllowDataType(builder, type, true);
					}
				}
			}

			// setEditChoicesBeforeSending is only called on API 29 and later.
			if (Build.VERSION.SDK_INT >= 29) {
				EditChoicesHelper.setEditChoicesBeforeSending(builder,
						remoteInput.getEditChoicesBeforeSending());
			}

			return builder.build();
		}
	}

	/**
	 * Builds a new RemoteInput on every call; nothing is cached.
	 */
	public static RemoteInput toRemoteInput(RemoteInputSpec remoteInput) {
		return ResultsHelper.buildRemoteInput(remoteInput);
	}

	public static RemoteInput[] toRemoteInputs(RemoteInputSpec[] remoteInputs) {
		// A null array maps to null, not to an empty array.
		if (remoteInputs == null) {
			return null;
		}
		// The output keeps the input's length and order, one converted element per index.
		RemoteInput[] out = new RemoteInput[remoteInputs.length];
		for (int i = 0; i < remoteInputs.length; i++) {
			out[i] = toRemoteInput(remoteInputs[i]);
		}
		return out;
	}

	//endregion
}
