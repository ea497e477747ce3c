/*
 * Starts one of four screens from the Context the caller passes, each through an explicit Intent
 * with no extras or flags.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.content.Intent;

import conn.worker.yi_qizhuang.activity.GuideActivity;
import conn.worker.yi_qizhuang.activity.LoginPageWithWX;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.UpdateActivity;

public class Navigator {

	private Context c;

	/**
	 * The void return type makes this an ordinary method, not a constructor, so the class uses
	 * Java's implicit default constructor.
	 */
	public void Navigator() {

	}

	public void navigateToGuideActivity(Context c) {
		Intent intent = new Intent(c, GuideActivity.class);
		c.startActivity(intent);
	}

	public void navigateToMainActivity(Context c) {
		Intent intent = new Intent(c, MainNewActivity.class);
		c.startActivity(intent);
	}

	public void navigateToUpdateActivity(Context c) {
		Intent intent = new Intent(c, UpdateActivity.class);
		c.startActivity(intent);
	}

	public void navigateToLoginPageWithWX(Context c) {
		Intent intent = new Intent(c, LoginPageWithWX.class);
		c.startActivity(intent);
	}

}
