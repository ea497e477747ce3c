/*
 * Checks for an app update when started and shows the outcome. onCreate binds the views, warns
 * when offline, then hands itself to an UpdatePresenter and asks it for update info. The presenter
 * drives the screen through the UpdatePageView callbacks: switching between the notice and
 * download progress panels, or leaving for the login or main page. onDestroy releases the
 * presenter.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.presenter.UpdatePresenter;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.NetWorkUtils;
import conn.worker.yi_qizhuang.util.StatusBarCompat;

public class UpdateActivity extends BaseActivity implements UpdatePageView {


    private ProgressBar prgBar;

    private TextView tvNotice;

    private Button btnNow;

    private Button btnLater;
    private LinearLayout llNotice ;
    private LinearLayout llProgress;

    private UpdatePresenter mUpdatePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_update);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.head_color));
        initView();
        mUpdatePresenter = new UpdatePresenter();
        mUpdatePresenter.setView(this);
        mUpdatePresenter.requestUpdateInfo();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUpdatePresenter.destroy();
    }

    /**
     * view 初始化
     */
    private void initView() {

        prgBar = (ProgressBar) findViewById(R.id.prg_progress);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        btnNow = (Button) findViewById(R.id.btn_now);
        btnLater = (Button)findViewById(R.id.btn_later);
        llNotice = (LinearLayout)findViewById(R.id.container_notice);
        llProgress = (LinearLayout) findViewById(R.id.container_progress);
        // When offline this only shows a dialog offering network settings; the update request in
        // onCreate still follows.
        checkNetwork();

    }

    @Override
    public void setProgressValue(int value) {
        prgBar.setProgress(value);
    }

    @Override
    public void showDownLoadView() {
        // Panels are toggled with INVISIBLE rather than GONE, so each keeps its space in the
        // layout.
        llNotice.setVisibility(View.INVISIBLE);
        llProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showForceUpdateDialog() {
        llNotice.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.INVISIBLE);
        tvNotice.setText(R.string.update_notice);
        btnNow.setOnClickListener(updateClickListener);
        // A forced update hides the later button, leaving update as the only choice.
        btnLater.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPromotionUpdateDialog() {
        llNotice.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.INVISIBLE);
        tvNotice.setText(R.string.promotion_update_notice);
        btnNow.setOnClickListener(updateClickListener);
        btnLater.setVisibility(View.VISIBLE);
        // Choosing later asks the presenter to check for a web content update instead.
        btnLater.setOnClickListener(cancelUpdateClickListener);
    }

    @Override
    public void gotoLoginPage() {
        navigator.navigateToLoginPageWithWX(this);
        finish();
    }

    @Override
    public void gotoMainPage() {
     //根据登录与否确定是否跳转到 main 页
        if (TextUtils.isEmpty(User.getInstance().mUserEntity.getCompanyId())) {
            navigator.navigateToLoginPageWithWX(this);
        }else {
            navigator.navigateToMainActivity(this);
        }
        finish();
    }


    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the package download address with ACTION_VIEW, leaving the download to
            // whichever app handles the link.
            Uri uri = Uri.parse("https://downloads.example/app_apk/yqz_com_worker_android_prd-armv7-release-unsigned.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }
    };

    private View.OnClickListener cancelUpdateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           mUpdatePresenter.checkH5Update();
        }
    };

    private void checkNetwork() {
        if (!NetWorkUtils.isConnected(this)) {
            DialogHelp.getConfirmDialog(this, null,
                    getString(R.string.network_setting),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进入设置页面
                            NetWorkUtils.openSetting(UpdateActivity.this);
                        }
                    }, null).show();
        }


    }


}
