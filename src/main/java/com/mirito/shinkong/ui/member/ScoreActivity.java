/*
 * Shows the logged-in user's points, phone and membership card number. It first shows them from
 * the cached session user, then again after a background refresh. ScoreLoadTask fetches the score
 * from UserApi, writes the score and its expiry into the session user and saves it, so the
 * redisplay in onPostExecute reads the updated values from UserSession.
 */
package com.mirito.shinkong.ui.member;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.bean.UserScore;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.view.LoadingDialog;

@Deprecated
public class ScoreActivity extends BaseActivity {

    TextView scoreView;
    TextView phoneView;
    TextView cardView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_score);
        setTitle(R.string.member_page_score);
        
        initViews();
        // Fills the views from cached data at once, so values are shown while the refresh runs.
        bindUserInfo();
        new ScoreLoadTask().execute();
    }

    private void initViews() {
        scoreView = (TextView) findViewById(R.id.score_value);
        phoneView = (TextView) findViewById(R.id.score_phone);
        cardView = (TextView) findViewById(R.id.score_card);
    }

    /**
     * 显示用户积分信息
     */
    private void bindUserInfo() {
        // With no session user, the views keep their layout defaults.
        if (UserSession.getUser() != null) {
            scoreView.setText(UserSession.getUser().getScore()); 
            phoneView.setText(UserSession.getUser().getPhone());
            cardView.setText(UserSession.getUser().getMembershipCardNumber());
        }
    }

    class ScoreLoadTask extends AsyncTask<Void, Void, UserScore> {

        LoadingDialog progressDialog;

        public ScoreLoadTask() {
            progressDialog = new LoadingDialog(ScoreActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected UserScore doInBackground(Void... params) {
            UserScore userScore = null;
            try {
                // The session is updated here on the background thread, before onPostExecute runs,
                // so the rebind there sees the new values.
                userScore = UserApi.fetchUserScore();
                if (userScore != null) {
                    User user = UserSession.getUser();
                    user.setScore(userScore.getScore());
                    user.setScoreExpired(userScore.getExpried());
                    UserSession.saveUser(user);
                }
            } catch (Exception e) {
                Logger.error("", "", e);
            }
            // Returns null both when the API gave nothing and when it threw, and onPostExecute
            // treats the two cases alike.
            return userScore;
        }

        @Override
        protected void onPostExecute(UserScore result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                // Rebinds from the session rather than from result, relying on the save made in
                // doInBackground.
                bindUserInfo();
            } else {
                // Every null result shows this same fixed toast, whatever the cause.
                ToastUtils.show("查询失败，可能是网络错误。");
            }
        }
    }
}
