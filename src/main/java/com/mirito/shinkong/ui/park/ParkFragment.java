/*
 * Runs the parking home screen. It shows the current shop's name and an animated count of that
 * shop's free parking spaces. It has a form that binds a plate (a prefix picked from a grid dialog
 * plus a typed number) to the logged-in user, and it lists that user's bound cars. Data loads in
 * onActivityCreated, again each time the fragment is unhidden, and on swipe-to-refresh, each time
 * by calling loadParkInfo and then loadCars; a successful bind or unbind also reloads the car
 * list. Every request goes through ApiClient with Retrofit's enqueue, and the callbacks update the
 * views directly.
 */
package com.mirito.shinkong.ui.park;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.event.LoginEvent;
import com.mirito.shinkong.bean.Car;
import com.mirito.shinkong.bean.ParkInfo;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.ui.BaseFragment;
import com.mirito.shinkong.ui.WebBrowserActivity;
import com.mirito.shinkong.ui.home.MessageClickListener;
import com.mirito.shinkong.ui.member.LoginActivity;
import com.mirito.shinkong.url.WebUrls;
import com.mirito.shinkong.view.MessageIconHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.ui.ToastUtils;

/**
 * 停车服务首页
 *
 */
public class ParkFragment extends BaseFragment {
    private TextView cityNameView;
    private TextView cityCountView;
    private TextView bindCarCharacter;
    private EditText bindCarNumber;
    private Button bindCarButton;
    private View bindCarContainer;
    private LinearLayout bindCarList;
    /**
     * The swipe spinner is stopped only by loadParkInfo (its early return or its callbacks);
     * loadCars never touches it.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * Registers with EventBus for the whole fragment lifetime, not just while the view exists;
     * onDestroy holds the matching unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageIconHelper.updateMessageIcon(getRightButton1());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler changes the header icon view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        MessageIconHelper.updateMessageIcon(getRightButton1());
    }

    /**
     * Sets up the header buttons first: the left one opens the parking rules page in the in-app
     * browser and the right one opens messages. It then finds and wires the views that the loaders
     * and bind handlers later write to.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLeftButton1().setImageResource(R.drawable.icon_head_help);
        getLeftButton1().setVisibility(View.VISIBLE);
        getLeftButton1().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBrowserActivity.launch(getActivity(), WebUrls.parkingRuleUrl());
            }
        });
        getRightButton1().setImageResource(R.drawable.icon_head_message);
        getRightButton1().setVisibility(View.VISIBLE);
        getRightButton1().setOnClickListener(new MessageClickListener(getActivity()));

        setHeaderTitle(R.string.title_park);

        View rootView = inflater.inflate(R.layout.fragment_park, null);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.park_swipe_container);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
        // A pull refreshes both the free-space count and the car list in parallel.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadParkInfo();
                loadCars();
            }
        });

        cityNameView = (TextView) rootView.findViewById(R.id.park_city_name);
        cityCountView = (TextView) rootView.findViewById(R.id.park_city_count);

        bindCarCharacter = (TextView) rootView.findViewById(R.id.park_bind_car_character);
        bindCarCharacter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceDialog();
            }
        });
        bindCarNumber = (EditText) rootView.findViewById(R.id.park_bind_car_number);
        bindCarNumber.setTransformationMethod(new CarNumberTransformationMethod());
        bindCarButton = (Button) rootView.findViewById(R.id.park_bind_car);
        bindCarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCar();
            }
        });

        bindCarContainer = rootView.findViewById(R.id.park_bind_car_container);
        bindCarList = (LinearLayout) rootView.findViewById(R.id.park_bind_car_list);
        // Stays hidden until loadCars receives a non-empty car list.
        bindCarContainer.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Runs after createContentView, so the view fields used by the loaders are already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showShopInfo();
        loadParkInfo();
        loadCars();
    }

    /**
     * When the fragment is switched by hide and show, onResume is not called, so becoming visible
     * repeats the icon update and all three loads here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("","");
        if(!hidden){
            MessageIconHelper.updateMessageIcon(getRightButton1());
            showShopInfo();
            loadParkInfo();
            loadCars();
        }
    }

    @Override
    public boolean shouldShowHeaderBar() {
        return true;
    }

    /**
     * Does nothing when no shop is selected, leaving whatever text the views already show; the
     * name is written only when it is non-null.
     */
    private void showShopInfo() {
        if (UserSession.getCurrentShop() != null) {
            if (UserSession.getCurrentShop().getName() != null) {
                cityNameView.setText(UserSession.getCurrentShop().getName());
            }
            if ("".equals(UserSession.getCurrentShop().getId())) {
                bindCarCharacter.setText("");
            } else if ("".equals(UserSession.getCurrentShop().getId())) {
                bindCarCharacter.setText("");
            }
        }
    }

    /**
     * Entries of the prefix grid; the tapped entry becomes the text of bindCarCharacter and is
     * prepended to the typed number in bindCar.
     */
    private final String[] provinceNames = new String[]{"", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""};
    /**
     * Built lazily on first use and reused afterwards; the grid listener reads this field, which
     * is assigned before the dialog can ever be shown.
     */
    AlertDialog provinceDialog;

    private void showProvinceDialog() {
        if (provinceDialog == null) {
            View content = View.inflate(getActivity(), R.layout.fragment_park_province_grid, null);
            GridView gridView = (GridView) content.findViewById(R.id.park_province_grid);
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) parent.getItemAtPosition(position);
                    bindCarCharacter.setText(name);
                    provinceDialog.dismiss();
                }
            });
            // Each string is bound to the park_province_name text view inside the item layout.
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.fragment_park_province_item,
                    R.id.park_province_name);
            gridView.setAdapter(adapter);
            adapter.addAll(provinceNames);
            adapter.notifyDataSetChanged();
            provinceDialog = new AlertDialog.Builder(getActivity()).setView(content).create();
        }
        provinceDialog.show();
    }

    /**
     * Without a current shop it only stops the spinner. Otherwise it shows both indicators and
     * asks for the shop's free spaces. It then animates the count from 0 up to the first entry's
     * freeSpaceNumber over 1000 ms; for example "57" counts 0, 1, ... 57 within one second.
     */
    private void loadParkInfo() {
        if (UserSession.getCurrentShop() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        showLoading();
        refreshLayout.setRefreshing(true);
        String cityId = UserSession.getCurrentShop().getId();
        ApiClient.getApiService().getFreeParkingSpaces(cityId).enqueue(new retrofit2.Callback<SkmResult<List<ParkInfo>>>() {
            @Override
            public void onResponse(retrofit2.Call<SkmResult<List<ParkInfo>>> call,
                                   retrofit2.Response<SkmResult<List<ParkInfo>>> response) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                try {
                    if (response.isSuccessful()) {
                        // The old count is cleared before any check, so an unsuccessful body or an
                        // empty list leaves the count blank.
                        cityCountView.setText("");
                        if (response.body().isSuceed() && response.body().getData() != null && response.body().getData().size()!=0) {
                            // A non-numeric value makes parseInt throw; the catch below swallows
                            // it and the count stays blank.
                            ValueAnimator countAnimator = ValueAnimator.ofInt(0 ,Integer.parseInt(response.body().getData().get(0).getFreeSpaceNumber()));
                            countAnimator.setDuration(1000);
                            countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    cityCountView.setText(String.valueOf(animation.getAnimatedValue()));
                                }
                            });

                            countAnimator.start();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Both indicators are stopped here too, so a network error never leaves the spinner
            // running.
            @Override
            public void onFailure(retrofit2.Call<SkmResult<List<ParkInfo>>> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A logged-out user is sent to LoginActivity and nothing is sent. An empty number after
     * trimming shows a toast and stops. The plate is the prefix text joined to the trimmed number,
     * for example prefix "X" and "AB12" give "XAB12". On success the input is cleared and the list
     * reloaded; a server-side refusal shows the server's error message.
     */
    private void bindCar() {
        if (UserSession.getUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        String number = bindCarNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtils.show("");
            return;
        }
        showLoading();
        String carNumber = bindCarCharacter.getText().toString().trim() + number;
        ApiClient.getApiService().bindCarNumber(carNumber).enqueue(new retrofit2.Callback<SkmResult>() {
            @Override
            public void onFailure(retrofit2.Call<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
            }

            @Override
            public void onResponse(retrofit2.Call<SkmResult> call, retrofit2.Response<SkmResult> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    if (response.body().isSuceed()) {
                        ToastUtils.show("");
                        bindCarNumber.setText("");
                        loadCars();
                    } else {
                        ToastUtils.show(response.body().getErrorMessage());
                    }
                } else {
                    ToastUtils.show("");
                }
            }
        });
    }

    /**
     * Silently returns when logged out. It is called only from the unbind confirmation in a car
     * row. On success it reloads the list so the unbound car disappears.
     */
    private void unbindCar(String carNumber) {
        if (UserSession.getUser() == null) {
            return;
        }
        showLoading();
        ApiClient.getApiService().unbindCarNumber(carNumber).enqueue(new retrofit2.Callback<SkmResult>() {
            @Override
            public void onFailure(retrofit2.Call<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
            }

            @Override
            public void onResponse(retrofit2.Call<SkmResult> call, retrofit2.Response<SkmResult> response) {
                hideLoading();
                if (response.isSuccessful() && response.body().isSuceed()) {
                    ToastUtils.show("");
                    loadCars();
                } else {
                    ToastUtils.show("");
                }
            }
        });
    }

    /**
     * When logged out it hides the list, so a list from an earlier session is not left visible.
     * The container is shown only for a successful, non-empty list; otherwise it is hidden. A
     * network failure leaves it as it was.
     */
    private void loadCars() {
        if (UserSession.getUser() == null) {
            bindCarContainer.setVisibility(View.GONE);
            return;
        }
        String userId = UserSession.getUser().getId();
        ApiClient.getApiService().getCarNumbersWithoutStatus(userId).enqueue(new retrofit2.Callback<SkmResult<List<Car>>>() {
            @Override
            public void onFailure(retrofit2.Call<SkmResult<List<Car>>> call, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onResponse(retrofit2.Call<SkmResult<List<Car>>> call, retrofit2.Response<SkmResult<List<Car>>> response) {
                if (response.isSuccessful() && response.body().isSuceed() && response.body().getData() != null
                        && response.body().getData().size() != 0) {
                    bindCarContainer.setVisibility(View.VISIBLE);

                    showCarList(response.body().getData());
                } else {
                    bindCarContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds the rows from scratch on every call. Each row starts in the state given by
     * car.isParking(): parking means a red dot, an enabled button and a tap that opens
     * ParkInfoActivity; not parking means a transparent dot, a disabled button and no tap action.
     * A per-car status request then overwrites that state when it answers.
     */
    private void showCarList(List<Car> data) {
        if (data == null) {
            return;
        }

        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        ViewGroup.LayoutParams carParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing first prevents rows from an earlier load from being duplicated.
        bindCarList.removeAllViews();
        for (final Car car : data) {
            final View carView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_park_car_item, null);
            final TextView carNumberView = (TextView) carView.findViewById(R.id.car_number);
            final Button button = (Button) carView.findViewById(R.id.car_action);
            // Numbers are shown upper-cased; an empty number leaves the layout's own text.
            if (!TextUtils.isEmpty(car.getNumber())) {
                carNumberView.setText(car.getNumber().toUpperCase());
            }
            carView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Unbinding is offered only for a car with a number, and the raw number, not
                    // the upper-cased one, is sent to unbindCar.
                    if (!TextUtils.isEmpty(car.getNumber())) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(String.format("", car.getNumber().toUpperCase()))
                                .setNegativeButton("", null)
                                .setPositiveButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        unbindCar(car.getNumber());
                                    }
                                }).show();
                        return true;
                    }
                    // Returning false leaves the long press unconsumed when there is nothing to
                    // unbind.
                    return false;
                }
            });
            Drawable dot;
            if (car.isParking()) {
                dot = getResources().getDrawable(R.drawable.park_dot_red);
                button.setEnabled(true);
                carView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParkInfoActivity.start(getActivity(), car.getNumber());
                    }
                });
            } else {
                dot = getResources().getDrawable(R.drawable.park_dot_transparent);
                button.setEnabled(false);
                carView.setOnClickListener(null);
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size.
            dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
            carNumberView.setCompoundDrawables(dot, null, null, null);

            // Refresh the parking state of this car from the server
            ApiClient.getApiService().getCarNumberStatus(car.getNumber()).enqueue(new retrofit2.Callback<SkmResult<Boolean>>() {
                @Override
                public void onResponse(retrofit2.Call<SkmResult<Boolean>> call, retrofit2.Response<SkmResult<Boolean>> response) {
                    // Only a successful answer replaces the initial state; a failed or refused
                    // request keeps the isParking() value.
                    if (response.isSuccessful() && response.body().isSuceed()) {
                        Drawable dot;
                        if (response.body().getData()) {
                            dot = getResources().getDrawable(R.drawable.park_dot_red);
                            button.setEnabled(true);
                            carView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ParkInfoActivity.start(getActivity(), car.getNumber());
                                }
                            });
                        } else {
                            dot = getResources().getDrawable(R.drawable.park_dot_transparent);
                            button.setEnabled(false);
                            carView.setOnClickListener(null);
                        }
                        dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
                        carNumberView.setCompoundDrawables(dot, null, null, null);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<SkmResult<Boolean>> call, Throwable throwable) {

                }
            });

            // A divider is added before each row, so the list begins with a divider and has none
            // after the last row; dividerParams makes it 1 px high.
            final View dividerView = new View(getActivity());
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider));
            bindCarList.addView(dividerView, dividerParams);
            bindCarList.addView(carView, carParams);
        }
    }
}
