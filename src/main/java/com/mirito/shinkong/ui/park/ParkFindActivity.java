/*
 * Helps the user walk back to a parked car. The car's space number comes from the launching
 * intent. The user picks the current floor from a list that depends on the current shop and types
 * a nearby space number, or scans a code that fills both in. Search first compares the chosen
 * floor with the car's floor and stops with a dialog on a mismatch. Otherwise it asks the API for
 * a route and opens the returned address in the web browser screen.
 */
package com.mirito.shinkong.ui.park;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.ixnelio.framework.ui.ToastUtils;
import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.CarParkInfo;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.WebBrowserActivity;

public class ParkFindActivity extends BaseActivity {

    /**
     * Set only when the intent has "park_info"; without it, search ends in its catch block and no
     * request is sent.
     */
    CarParkInfo parkInfo;

    private TextView carPositionView;

    private TextView tipsView;
    /**
     * Matches the scanner's result in onActivityResult.
     */
    private final int requestCode = 330;

    private TextView floorView;
    private EditText positionInput;

    /**
     * Floor lists chosen by getFloorOptions: shop "4" uses fourthCityFloors, shop "3" uses
     * thirdCityFloors, and any other shop or no shop uses the defaults.
     */
    private String[] defaultFloors = new String[]{"B2", "B3", "B4"};
    private String[] fourthCityFloors = new String[]{"B3", "B4", "B5"};
    private String[] thirdCityFloors = new String[]{"B2", "B3", "L3", "L4", "L5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_start);
        setTitleText("确定当前位置");
        initViews();
        // Must run after initViews, which looks up carPositionView.
        showCarPosition();
    }

    private void showCarPosition() {
        if (getIntent().hasExtra("park_info")) {
            parkInfo = (CarParkInfo) getIntent().getSerializableExtra("park_info");
            carPositionView.setText(parkInfo.getSpaceNo());
        }
    }

    private void initViews() {
        tipsView = (TextView) findViewById(R.id.park_tips);
        // The default tip is replaced only for shop "4".
        tipsView.setText(R.string.park_tips_default);
        if (null != UserSession.getCurrentShop()) {
            if ("4".equals(UserSession.getCurrentShop().getId())) {
                tipsView.setText(R.string.park_tips_chongqing);
            }
        }

        floorView = (TextView) findViewById(R.id.park_start_floor);
        floorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ParkFindActivity.this)
                        .setItems(getFloorOptions(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // which indexes the same array that was passed to the dialog.
                                    floorView.setText(getFloorOptions()[which]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        });
        // Preselects the first floor, for example B2 by default or B3 for shop "4".
        if (getFloorOptions() != null && getFloorOptions().length != 0) {
            floorView.setText(getFloorOptions()[0]);
        }

        positionInput = (EditText) findViewById(R.id.park_start_position);
        positionInput.setTransformationMethod(new PositionTransformationMethod());

        carPositionView = (TextView) findViewById(R.id.park_start_car_position);
        findViewById(R.id.park_start_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(ParkFindActivity.this,
                            CaptureActivity.class);
                    intent.putExtra("park_scan", true);
                    // The scan result comes back through onActivityResult under requestCode.
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.park_start_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPark();
            }
        });
    }

    private String[] getFloorOptions() {
        String[] floorOptions = defaultFloors;
        if (null != UserSession.getCurrentShop()) {
            if ("4".equals(UserSession.getCurrentShop().getId())) {
                floorOptions = fourthCityFloors;
            } else if ("3".equals(UserSession.getCurrentShop().getId())) {
                floorOptions = thirdCityFloors;
            }
        }
        return floorOptions;
    }

    private void searchPark() {
        try {
            String floor = floorView.getText().toString().trim();
            if (TextUtils.isEmpty(floor)) {
                ToastUtils.show("请输入当前楼层，例如：B1");
                return;
            }
            String position = positionInput.getText().toString().trim();
            if (TextUtils.isEmpty(position)) {
                ToastUtils.show("请输入附近车位号，例如：C171");
                return;
            }
            // Stops here when the floor does not match. The dialog is shown inside
            // checkFloorMismatch.
            if (checkFloorMismatch())
                return;
            showLoading();
            // Example: floor "B3" and position "C171" are sent as "B3C171", along with the car's
            // own space number.
            String spaceIn = floor + position;
            String carSpaceNo = parkInfo.getSpaceNo();
            ApiClient.getApiService().getCarRoute(spaceIn, carSpaceNo).enqueue(new Callback<SkmResult<String>>() {
                @Override
                public void onResponse(Call<SkmResult<String>> call, Response<SkmResult<String>> response) {
                    hideLoading();
                    // Only a successful call whose body reports success opens the route; any other
                    // reply just hides the loading view.
                    if (response.isSuccessful() && response.body().isSuceed()) {
                        WebBrowserActivity.launch(ParkFindActivity.this, response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<SkmResult<String>> call, Throwable t) {
                    t.printStackTrace();
                    // A failed call only logs the error and hides the loading view; the user gets
                    // no message.
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    // Returns true and shows a hint when the car is parked on another floor
    private boolean checkFloorMismatch() {
        boolean mismatch = false;
        try {
            String floor = floorView.getText().toString().trim();
            String carSpaceNo = parkInfo.getSpaceNo();
            // The car's floor is the first two characters of its space number, for example
            // "B4C120" gives "B4", compared case-insensitively with the chosen floor.
            String carFloor = carSpaceNo.substring(0, 2);
            if (!floor.equalsIgnoreCase(carFloor)) {
                new AlertDialog.Builder(this).setMessage(
                        String.format("您的爱车在%s，不在当前楼层，请前往%s寻车。", carFloor, carFloor))
                        .setPositiveButton("知道了", null).show();
                mismatch = true;
            }
        } catch (Exception e) {
            // Any exception here, such as a space number shorter than two characters, leaves
            // mismatch false, so the search goes ahead.
            e.printStackTrace();
        }
        return mismatch;
    }

    // The scanned id has the form "floor-position"
    private void fillFromPark(final String parkId) {
        try {
            // Example: "B3-C171" sets the floor to B3 and the position to C171; without a dash the
            // floor is set and the position lookup throws.
            floorView.setText(parkId.split("-")[0]);
            positionInput.setText(parkId.split("-")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Checking RESULT_OK first keeps a cancelled scan, which may return no data, from reaching
        // fillFromPark.
        if (result == RESULT_OK && request == requestCode) {
            fillFromPark(data.getStringExtra("park_id"));
        }
    }

}
