/*
 * Shows the current shop's brands in a sorted list that can be filtered by category, sub-category
 * and floor through a two-tab drop-down menu. onCreate builds the views, requests the unfiltered
 * list and, in parallel, fetches the category and floor options. The three filter adapters hold
 * the selection state. Each filter click handler that reloads first updates that state and then
 * calls loadFilteredBrands, which reads all three selections back and passes their ids to
 * requestBrands. requestBrands replaces the list contents, and pull-to-refresh reloads with the
 * current filters while the letter side bar jumps within the same list.
 */
package com.mirito.shinkong.ui.brand;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.bean.Brand;
import com.mirito.shinkong.bean.BrandType;
import com.mirito.shinkong.bean.Floor;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.format.BrandNavigator;
import com.mirito.shinkong.format.ViewUtils;
import com.mirito.shinkong.session.UserSession;
import com.mirito.shinkong.ui.BaseActivity;
import com.mirito.shinkong.ui.search.SearchActivity;
import com.mirito.shinkong.view.DropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BrandActivity extends BaseActivity {

  SwipeRefreshLayout swipeRefresh;
  ListView brandList;
  BrandAdapter brandAdapter;

  SideBar sideBar;
  FloorAdapter floorAdapter;
  CategoryAdapter categoryAdapter;
  SubCategoryAdapter subCategoryAdapter;

  DropDownMenu dropDownMenu;
  /**
   * Filled at the end of initViews in the same order as tabTitles, so the category panel sits
   * under the first tab and the floor panel under the second.
   */
  List<View> popupViews = new ArrayList<View>();
  /**
   * Index 0 is the category tab and index 1 the floor tab; the click handlers put these texts back
   * when an "all" entry is chosen.
   */
  String[] tabTitles = new String[] { "类别", "楼层" };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_brand);
    setTitle(R.string.title_brand_list);

    // initViews must run first, because the callbacks started by loadAllBrands and loadFilters
    // write into swipeRefresh and the adapters it creates.
    initViews();
    loadAllBrands();
    loadFilters();
  }
    
  private void initViews() {
    getNoDataText().setText("暂无品牌");

    getRightButton1().setImageResource(R.drawable.icon_head_search);
    getRightButton1().setVisibility(View.INVISIBLE);
    getRightButton1().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        startActivity(new Intent(BrandActivity.this, SearchActivity.class));
      }
    });

    // The list, side bar and refresh layout live in a separately inflated view, which is handed to
    // the drop-down menu as its page body at the end of this method.
    View contentView = View.inflate(this, R.layout.activity_brand_listview, null);
    swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.brand_list_refresh);
    swipeRefresh.setColorSchemeResources(R.color.btn_red_inactive,
        R.color.btn_red_active);
    
    brandList = (ListView) contentView.findViewById(R.id.brand_list);
    sideBar = (SideBar) contentView.findViewById(R.id.brand_list_side_bar);
    sideBar.setOnSelectListener(new SideBar.OnSelectListener() {
          @Override
          public void onSectionSelected(String letter) {
            try {
              // The side bar passes a one-character string, and the adapter maps that character to
              // a list position. A result of -1 means no brand under that letter, so the list
              // stays where it is.
              int position = brandAdapter.getPositionForSection(letter.charAt(0));
              if (position != -1) {
                brandList.setSelection(position);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

    brandAdapter = new BrandAdapter(this);
    brandList.setAdapter(brandAdapter);

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadFilteredBrands(); //刷新清单只在带入现在的分类目录
      }
    });

    brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          Brand brand = (Brand) parent.getItemAtPosition(position);
          BrandNavigator.openBrandDetail(BrandActivity.this, brand.getId());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    dropDownMenu = (DropDownMenu) findViewById(R.id.brand_dropDownMenu);
    
    //楼层选单ListView (BrandFilter2)*****
    View floorFilterView = View.inflate(this, R.layout.activity_brand_filter2, null);
    ListView floorList = (ListView) floorFilterView.findViewById(R.id.brand_floor_list);
    floorList.setBackgroundColor(Color.WHITE);
    
    floorAdapter = new FloorAdapter(this);
    floorList.setAdapter(floorAdapter);
    
    //选择了以后进行刷新清单
    floorList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          try{
        	// The position is stored before loadFilteredBrands runs because that method reads it
        	// back from floorAdapter. Position 0 is the added "all" entry, which
        	// loadFilteredBrands turns into no floor filter.
        	floorAdapter.setSelectedPosition( position );
        	floorAdapter.notifyDataSetChanged();           	  
        	
            Floor floor = (Floor) parent.getItemAtPosition(position);
            loadFilteredBrands();
            
		    if( position == 0 ){
		    	//** 全部 -> 是显示 "楼层"
		    	dropDownMenu.setTabText( tabTitles[1] );
		    }else {
		    	//** 显示所选楼层.
		    	dropDownMenu.setTabText( floor.getName() );
		    }    	            
          	
            dropDownMenu.closeMenu();
          }catch (Exception e) {
          e.printStackTrace();
        }
          
      }
    });
    
  
    //类别选单ListView (BrandFilter1)*****
    View categoryFilterView = View.inflate(this, R.layout.activity_brand_filter1, null);
    ListView categoryList = (ListView) categoryFilterView.findViewById(R.id.brand_category_list);    
    categoryList.setBackgroundColor(Color.WHITE);
    categoryAdapter = new CategoryAdapter(this);
    categoryList.setAdapter(categoryAdapter);
    
   categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
              // Picking a category does not by itself reload brands unless it is position 0. For
              // other categories the reload happens on the next sub-category click.
              categoryAdapter.setSelectedIndex(position);
              categoryAdapter.notifyDataSetChanged();
              
              //** 重新显示"类目". 
              if( position == 0 ){
            	  //** 类目选择 "全部"
            	  subCategoryAdapter.setSelectedBrandType(null);
            	  loadFilteredBrands();
                  
                  //显示还是 "类别"
        		  dropDownMenu.setTabText( tabTitles[0] );
            	  dropDownMenu.closeMenu();
              }
              
              // This part runs for every position, including 0, so the sub-category list is always
              // rebuilt from the entry just chosen.
              BrandType brandType = (BrandType) parent.getItemAtPosition(position);
              // A sub-category of the category chosen before is not sent with this one.
              subCategoryAdapter.setSelectedBrandType(null);
              // The sub-category list is emptied and refilled with the new category's
              // sub-categories. If that list is null, it stays empty.
              subCategoryAdapter.clear();
              if( brandType.getSubBrands() != null ){
                 subCategoryAdapter.addAll( brandType.getSubBrands() );
              }
              subCategoryAdapter.notifyDataSetChanged(); //记得发出信号， 否则没反应的
                     
            } catch (Exception e) {
              e.printStackTrace();
            }
          
        }
    });
    
    //类目子选单ListView(BrandFilter1_item2)*************
    ListView subCategoryList = (ListView) categoryFilterView.findViewById(R.id.brand_subcategory_list);
    subCategoryList.setBackgroundColor(Color.WHITE);
    subCategoryAdapter = new SubCategoryAdapter(this);
    subCategoryList.setAdapter(subCategoryAdapter);
    
    subCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          try {
        	  
            // Both the index and the object are stored. loadFilteredBrands uses the index to
            // detect the "all" row and the object for its id, while getView highlights by the
            // object's id.
            BrandType subCategory = (BrandType) parent.getItemAtPosition(position);
            subCategoryAdapter.setSelectedIndex(position);
            subCategoryAdapter.setSelectedBrandType(subCategory);
            subCategoryAdapter.notifyDataSetChanged();            
			
            // Position 0 of the sub list is treated as "all". The tab then falls back to the
            // parent category's name, or to the category title when the category selection is also
            // 0.
            if( position == 0 ){
            	//** 显示所选类别名称.
            	if( categoryAdapter.getSelectedIndex() == 0 ) {
            	  //** 类别选单选择"全部" -> 是显示 "类别"
            	  dropDownMenu.setTabText( tabTitles[0] );
            	}else {
			  	  //** 显示单项类目.
			  	  BrandType brandType = categoryAdapter.getItem( categoryAdapter.getSelectedIndex() );
			  	  dropDownMenu.setTabText( brandType.getName() );
            	}
            }else{
            	//** 显示单项类目.
  			  	dropDownMenu.setTabText( subCategory.getName() );
            }   			
			
			dropDownMenu.closeMenu();
            //这样是需要加的，否则没更新列表
            loadFilteredBrands();
            
          } catch (Exception e) {
            e.printStackTrace();
          }
         
        }

    });
    
    popupViews.add(categoryFilterView);
    popupViews.add(floorFilterView);

    // setupMenu takes the titles and panels as parallel lists, plus the list view as the page
    // body.
    dropDownMenu.setupMenu(Arrays.asList(tabTitles), popupViews, contentView);
  }

  /**
   * 初始加载时候默认状况下的List
   * */
  private void loadAllBrands() {
    // Relies on UserSession.getCurrentShop() being non-null. Unlike loadFilteredBrands, there is no
    // catch here.
    requestBrands(UserSession.getCurrentShop().getId(), null, null, null, null);
  }
  
  private void loadFilteredBrands(){
	  try{
		String communityId = UserSession.getCurrentShop().getId();
		BrandType brandType = null;
		BrandType subBrandType = null;
		Floor floor = null;
		
		// Index 0 is the "all" entry and -1 means nothing has been picked yet, so both give a null
		// id. The upper bound guards against an index left over from a longer list. Example: the
		// "all" entry plus five types gives count 6, and index 3 selects the third real type.
		if( categoryAdapter.getSelectedIndex() > 0 && categoryAdapter.getSelectedIndex() < categoryAdapter.getCount() ){
		    brandType = categoryAdapter.getItem( categoryAdapter.getSelectedIndex() );
		}
		String brandTypeId = (brandType == null)?null:brandType.getId();
		
		
		//0 = 全部
		if( subCategoryAdapter.getSelectedIndex() != 0 ){
			subBrandType = subCategoryAdapter.getSelectedBrandType();
		}
		String subBrandTypeId = (subBrandType == null)?null:subBrandType.getId();
		
		// Same rule as the category check: 0 and -1 both mean no floor filter.
		if( floorAdapter.getSelectedPosition() > 0 && floorAdapter.getSelectedPosition() < floorAdapter.getCount() ){
		    floor = floorAdapter.getItem( floorAdapter.getSelectedPosition() );
		}
		String floorId = (floor == null)?null:floor.getId();
		
        requestBrands( communityId, brandTypeId, subBrandTypeId, floorId, null);		
        
	  }catch( Exception e ){
		  e.printStackTrace();
	  }
		
  }
  

  
  /**
   * 请求获取品牌列表
   * */
  private void requestBrands(String communityId, String brandTypeId, String subBrandTypeId,
      String floorId, String keyword) {
    // Both the pull-to-refresh spinner and the loading view are shown, and each callback hides
    // both.
    swipeRefresh.setRefreshing(true);
    showLoading();
    ApiClient.getApiService()
        .getBrandsByCondition(communityId, brandTypeId, subBrandTypeId, floorId, keyword)
        .enqueue(new Callback<SkmResult<List<Brand>>>() {
          @Override
          public void onResponse(Call<SkmResult<List<Brand>>> call,
              Response<SkmResult<List<Brand>>> response) {
            hideLoading();
            swipeRefresh.setRefreshing(false);
            // The list is cleared only on a successful result. An HTTP or business failure keeps
            // the previous brands on screen.
            if (response.isSuccessful() && response.body().isSuceed()) {
              List<Brand> brands = response.body().getData();
              if (brands != null) {
                // Brands are put in their own natural order before they are shown.
                Collections.sort(brands);
              }
              brandAdapter.clear();
              if (brands != null) {
                brandAdapter.addAll(brands);
              }
              brandAdapter.notifyDataSetChanged();
            }

            // Runs after every response, successful or not, so the empty text matches whatever the
            // list now holds. onFailure does not touch it.
            if (brandAdapter.getCount() == 0) {
              setNoDataVisible(true);
            } else {
              setNoDataVisible(false);
            }
          }

          @Override
          public void onFailure(Call<SkmResult<List<Brand>>> call,
              Throwable e) {
            hideLoading();
            swipeRefresh.setRefreshing(false);
            e.printStackTrace();
          }
        });

  }


  private void loadFilters() {
    // The category and floor requests run independently. Each callback fills only its own adapter,
    // so their arrival order does not matter.
    String communityId = UserSession.getCurrentShop().getId();
    //-- 类别信息
    ApiClient.getApiService().getBrandTypes(communityId)
        .enqueue(new Callback<SkmResult<List<BrandType>>>() {

          @Override
          public void onResponse(Call<SkmResult<List<BrandType>>> call,
              Response<SkmResult<List<BrandType>>> response) {
            if (response.isSuccessful() && response.body().isSuceed()) {
              // The "all" entry is added only when at least one category came back, which keeps it
              // at index 0, the index loadFilteredBrands treats as no filter. Nothing is cleared
              // first; the adapter is filled once, since loadFilters runs only from onCreate.
              if (response.body().getData() != null && response.body().getData().size() != 0) {
            	//** 增加一个类目选单"全部"
            	BrandType allOption = new BrandType();
            	allOption.setName("选择全部");
            	categoryAdapter.add( allOption );
            	
                categoryAdapter.addAll(response.body().getData());
                categoryAdapter.notifyDataSetChanged();
              }
            }
          }

          @Override
          public void onFailure(Call<SkmResult<List<BrandType>>> call,
              Throwable e) {
            e.printStackTrace();
          }
        });

    //-- 楼层 *************/////
    ApiClient.getApiService().getFloors(communityId)
        .enqueue(new Callback<SkmResult<List<Floor>>>() {
          
          @Override
          public void onFailure(Call<SkmResult<List<Floor>>> call, Throwable e) {
            e.printStackTrace();
          }
          
          @Override
          public void onResponse(Call<SkmResult<List<Floor>>> call,
              Response<SkmResult<List<Floor>>> response) {
            if (response.isSuccessful() && response.body().isSuceed()) {
              // Unlike categories, an empty floor list still gets the "all" entry, because only
              // null data is skipped.
              if (response.body().getData() != null) {
                //****楼层选择"全部"
                Floor allOption = new Floor();
                allOption.setName("选择全部");
                floorAdapter.add( allOption );
            	
                floorAdapter.addAll(response.body().getData());
                floorAdapter.notifyDataSetChanged();
              }
            }
          
        }});
  }


  /**
   * Adapter for the category panel. selectedIndex -1 means nothing chosen, and 0 is the added
   * "all" entry.
   */
  class CategoryAdapter extends ArrayAdapter<BrandType> {

    int selectedIndex = -1;

    public CategoryAdapter(Context context) {
      super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView itemView;
      // Row views are recycled: the TextView is stored as the tag on first inflate and read back
      // from it afterwards.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.activity_brand_filter1_item1, null);
        itemView = (TextView) convertView.findViewById(android.R.id.text1);
        ViewUtils.applyStyle(convertView);
        convertView.setTag(itemView);
      } else {
        itemView = (TextView) convertView.getTag();
      }

      BrandType brandType = getItem(position);
      itemView.setText(brandType.getName());
      // The chosen row is shown by disabling its TextView. Every other row, including recycled
      // ones, is re-enabled so no stale state carries over.
      if (getSelectedIndex() == position) {
        itemView.setEnabled(false);
      } else {
        itemView.setEnabled(true);
      }
      itemView.setTextColor(getContext().getResources().getColor(R.color.title));
      return convertView;
    }

    public int getSelectedIndex() {
      return selectedIndex;
    }


    public void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
    }
  }

  
  /**
   * Adapter for the sub-category panel. It keeps both the clicked index and the clicked BrandType,
   * and the category handler clears the BrandType on every category click.
   */
  class SubCategoryAdapter extends ArrayAdapter<BrandType> {

    int selectedIndex = -1;
    BrandType selectedBrandType = null;

    public SubCategoryAdapter(Context context) {
      super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView itemView;
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.activity_brand_filter1_item2, null);
        itemView = (TextView) convertView.findViewById(android.R.id.text1);
        ViewUtils.applyStyle(convertView);
        convertView.setTag(itemView);
      } else {
        itemView = (TextView) convertView.getTag();
      }

      BrandType brandType = getItem(position);
      itemView.setText(brandType.getName());
      // The highlight is matched by id rather than by position, so the red row follows the chosen
      // sub-category object.
      if (getSelectedBrandType() != null
          && getSelectedBrandType().getId().equals(brandType.getId())) {
        itemView.setTextColor(getContext().getResources().getColor(R.color.red));
      } else {
        itemView.setTextColor(getContext().getResources().getColor(R.color.title));
      }
      return convertView;
    }

    public BrandType getSelectedBrandType() {
      return selectedBrandType;
    }

    public void setSelectedBrandType(BrandType selectedBrandType) {
      this.selectedBrandType = selectedBrandType;
    }

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
  }



  /**
   * Adapter for the floor panel. It follows the same selection rule as CategoryAdapter, with
   * selectedPosition in place of selectedIndex.
   */
  class FloorAdapter extends ArrayAdapter<Floor> {

	  int selectedPosition = -1;
	  public FloorAdapter(Context context) {
      super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView itemView;
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.activity_brand_filter2_item1, null);
        itemView = (TextView) convertView.findViewById(android.R.id.text1);
        ViewUtils.applyStyle(convertView);
        convertView.setTag(itemView);
      } else {
        itemView = (TextView) convertView.getTag();
      }

      Floor floor = getItem(position);
      itemView.setText(floor.getName());
      if (getSelectedPosition() == position ) {
        itemView.setEnabled(false);
      } else {
        itemView.setEnabled(true);
      }
      itemView.setTextColor(getContext().getResources().getColor(R.color.title));
      return convertView;
    }

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

  }


}
