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

import com.ixnelio.framework.c.Logger;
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
    SwipeRefreshLayout refreshLayout;

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void p() {
        super.p();
        MessageIconHelper.updateMessageIcon(getRightButton1());
    }

    @Override
    public void t() {
        super.t();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        MessageIconHelper.updateMessageIcon(getRightButton1());
    }

    @Override
    public View c(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLeftButton1().setImageResource(R.drawable.icon_head_help);
        getLeftButton1().setVisibility(View.VISIBLE);
        getLeftButton1().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBrowserActivity.launch(e(), WebUrls.parkingRuleUrl());
            }
        });
        getRightButton1().setImageResource(R.drawable.icon_head_message);
        getRightButton1().setVisibility(View.VISIBLE);
        getRightButton1().setOnClickListener(new MessageClickListener(e()));

        setTitle2(R.string.title_park);

        View rootView = inflater.inflate(R.layout.fragment_park, null);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.park_swipe_container);
        refreshLayout.setColorSchemeResources(R.color.btn_red_inactive, R.color.btn_red_active);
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
        bindCarContainer.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
        showUserInfo();
        loadParkInfo();
        loadCars();
    }

    @Override
    public void a(boolean isVisibleToUser) {
        super.a(isVisibleToUser);
        Logger.debug("","");
        if(!isVisibleToUser){
            MessageIconHelper.updateMessageIcon(getRightButton1());
            showUserInfo();
            loadParkInfo();
            loadCars();
        }
    }

    @Override
    public boolean shouldShowHeaderBar() {
        return true;
    }

    private void showUserInfo() {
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

    private final String[] provinceNames = new String[]{"", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""};
    AlertDialog provinceDialog;

    private void showProvinceDialog() {
        if (provinceDialog == null) {
            View content = View.inflate(e(), R.layout.fragment_park_province_grid, null);
            GridView gridView = (GridView) content.findViewById(R.id.park_province_grid);
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) parent.getItemAtPosition(position);
                    bindCarCharacter.setText(name);
                    provinceDialog.dismiss();
                }
            });
            ArrayAdapter adapter = new ArrayAdapter<>(e(), R.layout.fragment_park_province_item,
                    R.id.park_province_name);
            gridView.setAdapter(adapter);
            adapter.addAll(provinceNames);
            adapter.notifyDataSetChanged();
            provinceDialog = new AlertDialog.Builder(e()).setView(content).create();
        }
        provinceDialog.show();
    }

    private void loadParkInfo() {
        if (UserSession.getCurrentShop() == null) {
            return;
        }

        showLoading();
        refreshLayout.setRefreshing(true);
        String cityId = UserSession.getCurrentShop().getId();
        ApiClient.getApiService().getFreeParkingSpaces(cityId).a(new a.d<SkmResult<List<ParkInfo>>>() {
            @Override
            public void a(a.b_2<SkmResult<List<ParkInfo>>> call,
                                   a.l<SkmResult<List<ParkInfo>>> response) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                try {
                    if (response.a()) {
                        cityCountView.setText("");
                        if (response.b().isSuceed() && response.b().getData() != null && response.b().getData().size()!=0) {
                            ValueAnimator mValueAnimator = ValueAnimator.ofInt(0 ,Integer.parseInt(response.b().getData().get(0).getFreeSpaceNumber()));
                            mValueAnimator.setDuration(1000);
                            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    cityCountView.setText(String.valueOf(animation.getAnimatedValue()));
                                }
                            });

                            mValueAnimator.start();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void a(a.b_2<SkmResult<List<ParkInfo>>> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void bindCar() {
        if (UserSession.getUser() == null) {
            startActivity(new Intent(e(), LoginActivity.class));
            return;
        }
        String number = bindCarNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtils.show("");
            return;
        }
        showLoading();
        String carNumber = bindCarCharacter.getText().toString().trim() + number;
        ApiClient.getApiService().bindCarNumber(carNumber).a(new a.d<SkmResult>() {
            @Override
            public void a(a.b_2<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
            }

            @Override
            public void a(a.b_2<SkmResult> call, a.l<SkmResult> response) {
                hideLoading();
                if (response.a()) {
                    if (response.b().isSuceed()) {
                        ToastUtils.show("");
                        bindCarNumber.setText("");
                        loadCars();
                    } else {
                        ToastUtils.show(response.b().getErrorMessage());
                    }
                } else {
                    ToastUtils.show("");
                }
            }
        });
    }

    private void unbindCar(String carNumber) {
        if (UserSession.getUser() == null) {
            return;
        }
        showLoading();
        ApiClient.getApiService().unbindCarNumber(carNumber).a(new a.d<SkmResult>() {
            @Override
            public void a(a.b_2<SkmResult> call, Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
            }

            @Override
            public void a(a.b_2<SkmResult> call, a.l<SkmResult> response) {
                hideLoading();
                if (response.a() && response.b().isSuceed()) {
                    ToastUtils.show("");
                    loadCars();
                } else {
                    ToastUtils.show("");
                }
            }
        });
    }

    private void loadCars() {
        if (UserSession.getUser() == null) {
            bindCarContainer.setVisibility(View.GONE);
            return;
        }
        String carNumber = UserSession.getUser().getId();
        ApiClient.getApiService().getCarNumbersWithoutStatus(carNumber).a(new a.d<SkmResult<List<Car>>>() {
            @Override
            public void a(a.b_2<SkmResult<List<Car>>> call, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void a(a.b_2<SkmResult<List<Car>>> call, a.l<SkmResult<List<Car>>> response) {
                if (response.a() && response.b().isSuceed() && response.b().getData() != null
                        && response.b().getData().size() != 0) {
                    bindCarContainer.setVisibility(View.VISIBLE);

                    showCarList(response.b().getData());
                } else {
                    bindCarContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showCarList(List<Car> data) {
        if (data == null) {
            return;
        }

        android.view.ViewGroup.LayoutParams divider = new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        android.view.ViewGroup.LayoutParams carParams = new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindCarList.removeAllViews();
        for (final Car car : data) {
            final View carView = LayoutInflater.from(e()).inflate(R.layout.fragment_park_car_item, null);
            final TextView carNumberView = (TextView) carView.findViewById(R.id.car_number);
            final Button button = (Button) carView.findViewById(R.id.car_action);
            if (!TextUtils.isEmpty(car.getNumber())) {
                carNumberView.setText(car.getNumber().toUpperCase());
            }
            carView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(car.getNumber())) {
                        new AlertDialog.Builder(e())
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
                    return false;
                }
            });
            Drawable dot;
            if (car.isParking()) {
                dot = f().getDrawable(R.drawable.park_dot_red);
                button.setEnabled(true);
                carView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParkInfoActivity.start(e(), car.getNumber());
                    }
                });
            } else {
                dot = f().getDrawable(R.drawable.park_dot_transparent);
                button.setEnabled(false);
                carView.setOnClickListener(null);
            }
            dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
            carNumberView.setCompoundDrawables(dot, null, null, null);

            // Refresh the parking state of this car from the server
            ApiClient.getApiService().getCarNumberStatus(car.getNumber()).a(new a.d<SkmResult<Boolean>>() {
                @Override
                public void a(a.b_2<SkmResult<Boolean>> call, a.l<SkmResult<Boolean>> response) {
                    if (response.a() && response.b().isSuceed()) {
                        Drawable dot;
                        if (response.b().getData()) {
                            dot = f().getDrawable(R.drawable.park_dot_red);
                            button.setEnabled(true);
                            carView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ParkInfoActivity.start(e(), car.getNumber());
                                }
                            });
                        } else {
                            dot = f().getDrawable(R.drawable.park_dot_transparent);
                            button.setEnabled(false);
                            carView.setOnClickListener(null);
                        }
                        dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
                        carNumberView.setCompoundDrawables(dot, null, null, null);
                    }
                }

                @Override
                public void a(a.b_2<SkmResult<Boolean>> call, Throwable throwable) {

                }
            });

            final View dividerView = new View(e());
            dividerView.setBackgroundColor(f().getColor(R.color.divider));
            bindCarList.addView(dividerView, divider);
            bindCarList.addView(carView, carParams);
        }
    }
}
