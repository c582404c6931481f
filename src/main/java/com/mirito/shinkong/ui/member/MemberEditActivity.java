/*
 * Lets a member edit name, email, province and street, plus sex and birth date only when the
 * session user lacks them, then sends the edits and on success copies them into the session user.
 * onCreate builds the views with the sex and birth rows hidden, and loadUser fills the fields from
 * UserSession and reveals those rows for missing values. At submit, the visibility of each row
 * decides whether that value is checked and sent. UpdateMemberTask sends the edits off the main
 * thread; its result either finishes the screen with RESULT_OK and two EventBus events, starts
 * re-login, or shows a message. The static helpers launch the screen, show a prompt leading to it,
 * and test whether the profile is incomplete.
 */
package com.mirito.shinkong.ui.member;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.util.DateUtil;
import com.ixnelio.framework.util.StringUtil;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.event.MemberChangedEvent;
import com.mirito.shinkong.event.UserUpdatedEvent;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.url.UserApi;
import com.mirito.shinkong.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MemberEditActivity extends BaseActivity {

  TextView nameView;
  TextView emailView;
  TextView sexView;
  TextView birthView;
  TextView provinceView;
  EditText addressInput;
  View sexContainer;
  View birthContainer;

  Button submitButton;
  DatePickerDialog datePickerDialog;

  /**
   * Request code for ProvinceActivity. onActivityResult matches it by this name.
   */
  private final int REQUEST_CODE_PROVINCE = 100;

  /**
   * Set to false only by an EXTRA_CAN_CLOSE=false extra; then loadUser hides the left title button
   * and onBackPressed ignores back presses.
   */
  boolean canClose = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.member_edit);

    setTitle(R.string.member_edit);

    initViews();
    loadUser();
  }

  private void initViews() {
    nameView = (TextView) findViewById(R.id.member_name);
    emailView = (TextView) findViewById(R.id.member_email);
    sexView = (TextView) findViewById(R.id.member_sexy);
    birthContainer = findViewById(R.id.member_birth_container);
    birthView = (TextView) findViewById(R.id.member_birth);
    provinceView = (TextView) findViewById(R.id.member_adr_province);
    provinceView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MemberEditActivity.this, ProvinceActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PROVINCE);
      }
    });
    addressInput = (EditText) findViewById(R.id.member_adr_desc);

    sexContainer = findViewById(R.id.member_sexy_container);
    // Both optional rows start hidden and only loadUser reveals them, for a user whose sex or
    // birth is missing, so a user with both values set is not asked for them.
    sexContainer.setVisibility(View.GONE);
    birthContainer.setVisibility(View.GONE);

    sexView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final String[] items = getResources().getStringArray(R.array.szxy_array_key);
        AlertDialog.Builder builder = new AlertDialog.Builder(MemberEditActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the tapped index into items, so the picked label is shown as it is; submit
            // maps it to a code later.
            String text = items[which];
            sexView.setText(text);
          }
        }).show();
      }

    });

    birthView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showDatePicker();
      }
    });

    submitButton = (Button) findViewById(R.id.member_edit_submit);
    submitButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Checks run in the order name, sex, birth, province; the first blank one shows its hint
        // and returns without sending. Email and street may be empty.
        String name = nameView.getText().toString().trim();
        if (StringUtil.isBlank(name)) {
          ToastUtils.show(getString(R.string.member_hint_name));
          return;
        }
        String sex = "";
        // Sex is checked only while its row is visible; otherwise sex stays empty and updateUser
        // leaves it unset on the request user.
        if (sexContainer.getVisibility() == View.VISIBLE) {
          String sexString = sexView.getText().toString().trim();
          if (StringUtil.isBlank(sexString)) {
            ToastUtils.show(getString(R.string.member_hint_sexy));
            return;
          }

          // Only these two labels map to a code, M or F; any other non-blank text leaves sex
          // empty, so no sex is sent.
          if ("男".equals(sexString)) {
            sex = "M";
          } else if ("女".equals(sexString)) {
            sex = "F";
          }
        }
        String birth = "";
        if (birthContainer.getVisibility() == View.VISIBLE) {
          // The picker writes yyyy-MM-dd, so stripping the dashes gives yyyyMMdd; for example,
          // 1999-07-15 becomes 19990715.
          birth = birthView.getText().toString().trim().replace("-", "");
          if (TextUtils.isEmpty(birth)) {
            ToastUtils.show(getString(R.string.member_hint_birth));
            return;
          }
        }
        String email = emailView.getText().toString().trim();
        String prov = provinceView.getText().toString().trim();
        if (StringUtil.isBlank(prov)) {
          ToastUtils.show(getString(R.string.member_hint_province));
          return;
        }
        String street = addressInput.getText().toString().trim();
        new UpdateMemberTask(name, sex, email, birth, prov, street).execute();
      }
    });
  }

  private void loadUser() {
    // Without the extra the default true stays, so start(context) and any launch without it leave
    // the screen closable.
    if (getIntent().hasExtra("EXTRA_CAN_CLOSE")) {
      canClose = getIntent().getBooleanExtra("EXTRA_CAN_CLOSE", true);
    }
    if (canClose) {
      this.getLeftButton1().setVisibility(View.VISIBLE);
    } else {
      this.getLeftButton1().setVisibility(View.INVISIBLE);
    }
    // An exception while filling is logged and swallowed; fields set before it keep their values
    // and the rest stay as laid out.
    try {
      if (UserSession.getUser() != null) {
        User user = UserSession.getUser();
        nameView.setText(user.getName());
        emailView.setText(user.getEmail());
        provinceView.setText(user.getProvince());
        addressInput.setText(user.getStreet());
        // A user without an available sex gets the sex row, which submit then requires.
        if (!user.isSexyAvailable()) {
          sexContainer.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(user.getBirth())) {
          birthContainer.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      Logger.error("", "", e);
    }
  }

  private void showDatePicker() {
    // The dialog is built once and reused, so reopening shows the last picked date instead of the
    // default.
    if (datePickerDialog == null) {
      Calendar calendar = Calendar.getInstance();
      // The first date offered is today's month and day twenty years back; for example, opened in
      // year Y it starts in year Y-20.
      int year = calendar.get(Calendar.YEAR) - 20;
      // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
      // unchanged.
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      datePickerDialog =
          new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
              // m is zero-based like GregorianCalendar's month argument, so no adjustment is
              // needed before formatting.
              Calendar c = new GregorianCalendar(y, m, d);
              birthView.setText(DateUtil.formatDate(c.getTime(), "yyyy-MM-dd"));
            }
          }, year, month, day);
    }
    datePickerDialog.show();
  }

  /**
   * Carries the validated submit values, sends them on a background thread behind a loading
   * dialog, and handles the reply on the main thread. On success saveUser reuses the same fields,
   * so the session gets what was sent.
   */
  class UpdateMemberTask extends AsyncTask<Void, Void, UmallResult> {

    String name;
    String sexy;
    String email;
    String birth;
    String province;
    String street;
    LoadingDialog progressDialog;

    public UpdateMemberTask(String name, String sexy, String email, String birth, String province,
        String street) {
      this.name = name;
      this.sexy = sexy;
      this.email = email;
      this.birth = birth;
      this.province = province;
      this.street = street;
      progressDialog = new LoadingDialog(MemberEditActivity.this);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.show();
    }

    @Override
    protected UmallResult doInBackground(Void... params) {
      return updateUser(params);
    }

    /**
     * The edits go out in a user of their own; the session user takes them only on success, in
     * saveUser. Any exception, including a missing session user, is logged and turned into null,
     * which handleResult reports as a failed update.
     */
    protected UmallResult updateUser(Void... params) {
      try {
        User user = new User();
        user.setName(name);
        // Empty sex or birth is left unset on the request user, while email, province and street
        // are set even when empty.
        if (!TextUtils.isEmpty(sexy)) user.setSexy(sexy);
        user.setEmail(email);
        if (!TextUtils.isEmpty(birth)) user.setBirth(birth);
        user.setProvince(province);
        user.setStreet(street);
        return UserApi.updateProfile(user);
      } catch (Exception e) {
        Logger.error("", "", e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(UmallResult result) {
      handleResult(result);
    }

    /**
     * The dialog is dismissed before any branch. On success, saveUser updates the session before
     * the two events are posted, so listeners that reread UserSession see the new values.
     */
    protected void handleResult(UmallResult result) {
      super.onPostExecute(result);
      progressDialog.dismiss();

      if (result != null) {
        if (result.isSuceed()) {
          ToastUtils.show("会员资料已更新。");
          saveUser(name, sexy, email, birth, province, street);
          EventBus.getDefault().post(new MemberChangedEvent());
          EventBus.getDefault().post(new UserUpdatedEvent());
          MemberEditActivity.this.setResult(RESULT_OK);
          finish();
        } else if (result.isSessionTimeout()) {
          LoginActivity.startReLogin(MemberEditActivity.this);
        } else if (!TextUtils.isEmpty(result.getMessage())) {
          ToastUtils.show(result.getMessage());
        }
      } else {
        // A null result comes from an exception caught in updateUser.
        ToastUtils.show("会员资料更新失败！");
      }
    }
  }

  /**
   * 把最新的用户数据本地化
   */
  private void saveUser(String name, String sexy, String email, String birth,
      String province, String street) {
    // Follows the request's rule: empty sex or birth keep the session's current values, while
    // name, email, province and street are overwritten before saving.
    User user = UserSession.getUser();
    user.setName(name);
    if (!TextUtils.isEmpty(sexy)) {
      user.setSexy(sexy);
    }
    if (!TextUtils.isEmpty(birth)) {
      user.setBirth(birth);
    }
    user.setEmail(email);
    user.setProvince(province);
    user.setStreet(street);
    UserSession.saveUser(user);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK reply is used, so a cancelled province pick leaves the province text
    // unchanged.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CODE_PROVINCE:
            if (data.hasExtra("EXTRA_PROVINCE")) {
                String province = data.getStringExtra("EXTRA_PROVINCE");
                provinceView.setText(province);
            }
            break;
      }
    }
  }

  /**
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    // With canClose false, back presses do nothing.
    if (canClose) {
      super.onBackPressed();
    }
  }

  public static void start(Context context) {
    start(context, true);
  }

  public static void start(Context context, boolean canClose) {
    // A null context launches nothing.
    if (context == null) {
      return;
    }
    Intent intent = new Intent(context, MemberEditActivity.class);
    intent.putExtra("EXTRA_CAN_CLOSE", canClose);
    context.startActivity(intent);
  }

  public static void promptPerfectInfo(final Context context, final boolean canClose) {
    showPerfectInfoDialog(context, canClose, null);
  }

  public static void showPerfectInfoDialog(final Context context, final boolean canClose,
      final DialogInterface.OnClickListener listener) {
    // The dialog ignores back and outside taps. With canClose false it has no negative button, so
    // the only way out is the positive one, which opens this screen with the same canClose. When a
    // listener is given, it runs after either button's own work.
    AlertDialog.Builder ab = new AlertDialog.Builder(context);
    if (canClose) {
      ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          if (listener != null) {
            listener.onClick(dialog, which);
          }
        }
      });
    }
    String desc = "为保障您的权益并享有更好的服务，请完善个人资料。";
    // A non-empty prompt text from the app config replaces the built-in message.
    if (UserSession.getAppConfig() != null && !TextUtils.isEmpty(UserSession.getAppConfig().getPerfect_information_text())) {
      desc = UserSession.getAppConfig().getPerfect_information_text();
    }
    ab.setCancelable(false).setMessage(desc).setPositiveButton("去完善", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        MemberEditActivity.start(context, canClose);
        if (listener != null) {
          listener.onClick(dialog, which);
        }
      }
    }).show();
  }

  /**
   * True only when there is a session user missing any of name, birth, sex or province; with no
   * session user it returns false, and email and street are not required.
   */
  public static boolean needsPerfectInfo() {
    User user = UserSession.getUser();
    return user != null && (TextUtils.isEmpty(user.getName())
        || TextUtils.isEmpty(user.getBirth())
        || TextUtils.isEmpty(user.getSexy())
        || TextUtils.isEmpty(user.getProvince()));
  }
}
