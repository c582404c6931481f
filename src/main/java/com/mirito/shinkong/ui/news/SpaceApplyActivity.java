/*
 * Collects a venue booking request (name, phone, venue, activity kind, date, expected head count
 * and remark) and submits it to the API. Name and phone are prefilled from the logged-in user, and
 * the venue can be preselected through start(). The venue and kind lists are fetched for the
 * current shop on first tap, kept in spaceList and kindList, and shown in a picker dialog that
 * sets selectedSpace or selectedKind. Submit validates the fields in a fixed order, shows a
 * loading indicator during the call, and on success shows a non-cancelable dialog whose button
 * returns to MainActivity.
 */
package com.mirito.shinkong.ui.news;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.framework.util.DateUtil;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.CustomKind;
import com.mirito.shinkong.bean.CustomSpace;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.MainActivity;

import java.util.Calendar;
import java.util.List;

/**
 * 场地申请
 */
public class SpaceApplyActivity extends BaseActivity {

    EditText nameInput, phoneInput, countInput, remarkInput;
    TextView spaceView, kindView, dateView;
    Button submitButton;

    /**
     * Set by the venue dialog or from EXTRA_SPACE; submit stops while it is null.
     */
    CustomSpace selectedSpace;
    CustomKind selectedKind;
    /**
     * Null means not fetched yet; after a successful fetch the list is reused, so later taps open
     * the dialog without another request.
     */
    List<CustomSpace> spaceList;
    List<CustomKind> kindList;
    /**
     * Built once in initViews with the current day as its initial selection.
     */
    DatePickerDialog datePicker;

    View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in the order name, phone, venue, kind, date, count; the first failure
            // shows a toast and returns, so each tap shows at most one message.
            final String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("\u8bf7\u8f93\u5165\u59d3\u540d");
                return;
            }
            final String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("\u8bf7\u8f93\u5165\u7535\u8bdd");
                return;
            }
            if (selectedSpace == null) {
                ToastUtils.show("\u8bf7\u9009\u62e9\u6d3b\u52a8\u573a\u5730");
                return;
            }
            if (selectedKind == null) {
                ToastUtils.show("\u8bf7\u9009\u62e9\u6d3b\u52a8\u7c7b\u578b");
                return;
            }
            final String spaceId = selectedSpace.getId();
            final String kindId = selectedKind.getId();
            // The date is read from the view's text, which the picker fills in yyyy-MM-dd form.
            final String date = dateView.getText().toString().trim();
            if (TextUtils.isEmpty(date)) {
                ToastUtils.show("\u8bf7\u9009\u62e9\u6d3b\u52a8\u65f6\u95f4");
                return;
            }
            final String count = countInput.getText().toString().trim();
            if (TextUtils.isEmpty(count)) {
                ToastUtils.show("\u8bf7\u8f93\u5165\u9884\u8ba1\u4eba\u6570");
                return;
            }
            // The remark may be empty and is sent as trimmed.
            final String remark = remarkInput.getText().toString().trim();

            // Both onResponse and onFailure call hideLoading before anything else, so the
            // indicator is cleared on every outcome.
            showLoading();
            Call<SkmResult> call = ApiClient.getApiService().submitCustomActivity(name, phone, spaceId, kindId, count, date, remark);
            call.enqueue(new Callback<SkmResult>() {

                @Override
                public void onResponse(Call<SkmResult> call, Response<SkmResult> response) {
                    hideLoading();
                    // A non-successful HTTP response only hides the loading indicator and shows no
                    // message.
                    if (response.isSuccessful()) {
                        SkmResult result = response.body();
                        // When the server rejects the request, its error message is shown as a
                        // toast and the form stays filled.
                        if (result.isSuceed()) {
                            new AlertDialog.Builder(SpaceApplyActivity.this).setMessage("\u60a8\u5df2\u9884\u7ea6\u6210\u529f\n\u6211\u4eec\u5c06\u5c3d\u5feb\u5b89\u6392\u4e13\u4eba\u4e0e\u60a8\u8054\u7cfb")
                                    .setCancelable(false)
                                    .setPositiveButton("\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SpaceApplyActivity.this, MainActivity.class);
                                            // CLEAR_TOP removes activities above an existing
                                            // MainActivity, so the user returns to it with
                                            // show_kzhd set to true.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("show_kzhd", true);
                                            startActivity(intent);
                                        }
                                    }).show();
                        } else
                            ToastUtils.show(result.getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call<SkmResult> call, Throwable t) {
                    hideLoading();
                    // A network failure is only logged; the form keeps its values for another
                    // attempt.
                    t.printStackTrace();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_apply);
        setTitle(R.string.title_space);

        // Views must exist before loadInitialData writes into them.
        initViews();
        loadInitialData();
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.apply_name);
        phoneInput = (EditText) findViewById(R.id.apply_phone);
        countInput = (EditText) findViewById(R.id.apply_number);
        remarkInput = (EditText) findViewById(R.id.apply_remark);

        spaceView = (TextView) findViewById(R.id.apply_space);
        kindView = (TextView) findViewById(R.id.apply_kind);
        dateView = (TextView) findViewById(R.id.apply_date);

        submitButton = (Button) findViewById(R.id.space_apply);

        spaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickSpace();
            }
        });
        kindView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickKind();
            }
        });

        // Seeds the dialog with the current date; Calendar.MONTH is zero-based, which matches what
        // DatePickerDialog expects.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current moment and overwrites year, month and day; only the date
                // part is formatted, so the time of day does not matter. A monthOfYear of 0
                // formats as 01 in the MM field.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DATE, dayOfMonth);
                dateView.setText(DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd"));
            }
        }, year, month, day);

        dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });
        submitButton.setOnClickListener(submitListener);
    }

    private void loadInitialData() {
        // Prefills only when a user is logged in; the fields stay editable.
        if (UserSession.getUser() != null) {
            User user = UserSession.getUser();
            nameInput.setText(user.getName());
            phoneInput.setText(user.getPhone());
        }

        // A venue passed through start() is preselected, but kind and date must still be picked.
        if (getIntent().hasExtra(EXTRA_SPACE)) {
            selectedSpace = (CustomSpace) getIntent().getSerializableExtra(EXTRA_SPACE);
            spaceView.setText(selectedSpace.getName());
        }
    }

    private void pickKind() {
        // Needs a current shop. An unsuccessful response or a failure leaves kindList null, so the
        // next tap sends the request again.
        if (kindList == null) {
            String shopId = UserSession.getCurrentShop().getId();
            showLoading();
            Call<SkmResult<List<CustomKind>>> call = ApiClient.getApiService().getCustomKinds(shopId);
            call.enqueue(new Callback<SkmResult<List<CustomKind>>>() {

                @Override
                public void onResponse(Call<SkmResult<List<CustomKind>>> call, Response<SkmResult<List<CustomKind>>> response) {
                    hideLoading();
                    if (response.isSuccessful()) {
                        SkmResult<List<CustomKind>> result = response.body();
                        if (result.isSuceed()) {
                            // Cached before the dialog opens, so later taps reuse it.
                            kindList = result.getData();
                            showKindDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SkmResult<List<CustomKind>>> call, Throwable t) {
                    t.printStackTrace();
                    hideLoading();
                }
            });
        } else
            showKindDialog();
    }

    private void showKindDialog() {
        if (kindList == null)
            return;
        // The built-in simple row shows each item's toString text.
        ArrayAdapter<CustomKind> adapter = new ArrayAdapter<CustomKind>(this, android.R.layout.simple_list_item_1);
        adapter.addAll(kindList);
        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the list the adapter was filled from, so it maps directly into
                // kindList.
                selectedKind = kindList.get(which);
                kindView.setText(selectedKind.getName());
            }
        }).show();

    }

    private void pickSpace() {
        // Same fetch-once pattern as pickKind, using the shop's venue list.
        if (spaceList == null) {
            String shopId = UserSession.getCurrentShop().getId();
            showLoading();
            ApiClient.getApiService().getCustomSpaces(shopId).enqueue(new Callback<SkmResult<List<CustomSpace>>>() {

                @Override
                public void onResponse(Call<SkmResult<List<CustomSpace>>> call, Response<SkmResult<List<CustomSpace>>> response) {
                    hideLoading();
                    if (response.isSuccessful()) {
                        SkmResult<List<CustomSpace>> result = response.body();
                        if (result.isSuceed()) {
                            spaceList = result.getData();
                            showSpaceDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SkmResult<List<CustomSpace>>> call, Throwable t) {
                    t.printStackTrace();
                    hideLoading();
                }
            });
        } else
            showSpaceDialog();

    }

    private void showSpaceDialog() {
        if (spaceList == null)
            return;
        ArrayAdapter<CustomSpace> adapter = new ArrayAdapter<CustomSpace>(this, android.R.layout.simple_list_item_1);
        adapter.addAll(spaceList);
        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which maps directly into spaceList, the list the adapter was filled from.
                selectedSpace = spaceList.get(which);
                spaceView.setText(selectedSpace.getName());
            }
        }).show();

    }

    /**
     * Intent key under which start() stores the Serializable CustomSpace.
     */
    public static final String EXTRA_SPACE = "EXTRA_SPACE";

    public static void start(Context context, CustomSpace space) {
        // A null context starts nothing.
        if (context != null) {
            Intent intent = new Intent(context, SpaceApplyActivity.class);
            intent.putExtra(EXTRA_SPACE, space);
            context.startActivity(intent);
        }
    }
}
