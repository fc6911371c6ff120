/*
 * Wraps the Facebook SDK to post a link with a message, either directly through ShareApi after a
 * publish-permission login or through a ShareDialog on the main thread. initiate must run first:
 * it initializes the SDK, creates the shared CallbackManager, keeps the host activity and
 * registers this poster with it. The host forwards its activity results to onActivityResult,
 * because login and dialog outcomes reach their callbacks only through that CallbackManager. Each
 * flow reports back through Terminate.operate.
 */
package jp.prilevo.cloudnine9.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import jp.prilevo.cloudnine9.application.AppApplication;

/**
 * FBへの投稿作業担当
 *
 */
public class FacebookPoster {

	private static final String LOG_TAG = "FacebookPoster";

	/**
	 * Implemented by the host activity; initiate casts the activity to this type, so any other
	 * activity fails with a ClassCastException.
	 */
	public static interface HostActivity {

		void setFacebookPoster(FacebookPoster facebookPoster);
	}

	/**
	 * Completion callback: a null argument means success, and an exception means the flow was
	 * canceled or failed.
	 */
	public static interface Terminate {

		void operate(FacebookException throwable);
	}

	private Activity hostActivity_;

	private ShareDialog shareDialog_;

	/**
	 * Null until initiate runs; once set, it marks initialization as done and routes activity
	 * results to the login and share callbacks.
	 */
	private CallbackManager callbackManager_;

	public void initiate(Activity hostActivity) {
		// A second call keeps the first host activity and callback manager, even when it is passed
		// a different activity.
		if (callbackManager_ != null) {
			// すでに完了済なら何もせず抜ける
			return;
		}

		FacebookSdk.sdkInitialize(AppApplication.getInstance());
		callbackManager_ = CallbackManager.Factory.create();
		hostActivity_ = hostActivity;
		((HostActivity) hostActivity).setFacebookPoster(this);
	}

	public void loginAndPost(final String message, final String link,
			final Terminate terminate) {
		// Posting through ShareApi needs a token with publish_actions, so without one the login
		// flow runs first and the post is chained into its completion.
		if (!isLogin()) {
			login(new Terminate() {

				@Override
				public void operate(FacebookException throwable) {
					// A failed or canceled login ends the flow here, and nothing is posted.
					if (throwable != null) {
						terminate.operate(throwable);
						return;
					}
					post(message, link, terminate);
				}
			});
			return;
		}
		post(message, link, terminate);
	}

	public void postWithShareDialog(final String message, final String link,
			final Terminate terminate) {

		// Dialog creation and display run on the host's main looper, so this method may be called
		// from any thread.
		new Handler(hostActivity_.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// When no dialog can show link content, the caller gets a FacebookException with
				// the message "invalid", and no dialog appears.
				if (!ShareDialog.canShow(ShareLinkContent.class)) {
					terminate.operate(new FacebookException("invalid"));
					return;
				}

				shareDialog_ = new ShareDialog(hostActivity_);
				shareDialog_.registerCallback(callbackManager_,
						new FacebookCallback<Sharer.Result>() {

							@Override
							public void onCancel() {
								Log.d(LOG_TAG, "ShareApi/FacebookCallback.onCancel");

								terminate.operate(new FacebookException("canceled"));
							}

							@Override
							public void onError(FacebookException throwable) {
								Log.d(LOG_TAG, "ShareApi/FacebookCallback.onError");

								terminate.operate(throwable);
							}

							@Override
							public void onSuccess(Sharer.Result result) {
								Log.d(LOG_TAG, "ShareApi/FacebookCallback.onSuccess");

								terminate.operate(null);
							}
						});

				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentDescription(message)
						.setContentUrl(Uri.parse(link))
						.build();

				shareDialog_.show(content, ShareDialog.Mode.FEED);
			}
		});
	}

	public boolean isLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			return false;
		}

		// A token alone is not enough: the user counts as logged in only when the token includes
		// publish_actions.
		return accessToken.getPermissions().contains("publish_actions");
	}

	public void login(final Terminate terminate) {
		LoginManager loginManager = LoginManager.getInstance();
		// Registers this call's callback on the shared LoginManager through callbackManager_,
		// which initiate must already have set.
		loginManager.registerCallback(callbackManager_,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult result) {
						Log.d(LOG_TAG, "LoginManager/FacebookCallback.onSuccess");

						terminate.operate(null);
					}

					@Override
					public void onCancel() {
						Log.d(LOG_TAG, "LoginManager/FacebookCallback.onCancel");

						terminate.operate(new FacebookException("canceled"));
					}

					@Override
					public void onError(FacebookException throwable) {
						Log.d(LOG_TAG, throwable.toString());

						terminate.operate(throwable);
					}
				});

		loginManager.logInWithPublishPermissions(hostActivity_, Arrays.asList("publish_actions"));
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	public void post(String message, String link, final Terminate terminate) {
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentDescription(message)
				.setContentUrl(Uri.parse(link))
				.build();

		// ShareApi.share posts without UI using the current token, so it relies on isLogin having
		// been true or on a login that has just succeeded.
		ShareApi.share(content, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d(LOG_TAG, "ShareApi/FacebookCallback.onSuccess");

				terminate.operate(null);
			}

			@Override
			public void onCancel() {
				Log.d(LOG_TAG, "ShareApi/FacebookCallback.onCancel");

				terminate.operate(new FacebookException("canceled"));
			}

			@Override
			public void onError(FacebookException throwable) {
				Log.d(LOG_TAG, "ShareApi/FacebookCallback.onError");

				terminate.operate(throwable);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity must call this from its own onActivityResult; before initiate,
		// callbackManager_ is null and this throws a NullPointerException.
		callbackManager_.onActivityResult(requestCode, resultCode, data);
	}
}
