/*
 * Shows a shop's category browser: a horizontal row of parent categories, a vertical list of the
 * selected parent's children, and a paged product list for the current category id. lazyLoad
 * fetches categories while none are bound. bindCategories then picks a default categoryId, fills
 * both category adapters, wires their clicks and loads page 1 of products. Each category click
 * resets the paging listener to page 1 and reloads products for the new id. A product's cart
 * button opens a bottom sheet for choosing a spec and quantity, which can post to the cart
 * endpoint through addToCart.
 */
package com.example.jinhaigang.classif

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.classif.activity.ProductDetailsActivity
import com.example.jinhaigang.classif.adapter.ClassifLeftAdapter
import com.example.jinhaigang.classif.adapter.ClassifRightAdapter
import com.example.jinhaigang.classif.adapter.ClassifTopAdapter
import com.example.jinhaigang.classif.adapter.ProductDetailsDailogAdapter
import com.example.jinhaigang.common.BaseFragment
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.isLogin
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.home.activity.SearchForActivity
import com.example.jinhaigang.login.LoginActivity
import com.example.jinhaigang.model.CategoryBean
import com.example.jinhaigang.model.CategoryListBean
import com.example.jinhaigang.model.Guige
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.model.ProductList
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.ImageLoader
import com.google.android.flexbox.FlexboxLayoutManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_classif.*

class ClassifFragment : BaseFragment() {

    // Holds the last bound category list; lazyLoad only fetches categories while this is empty.
    private val categories = ArrayList<CategoryBean>()
    // Backing list that updateListData receives together with rightAdapter on each product page.
    private val products = ArrayList<ProductBean>()
    private val topAdapter by lazy { ClassifTopAdapter(R.layout.item_classif_top) }
    private val leftAdapter by lazy { ClassifLeftAdapter(R.layout.item_classif_left) }
    private val rightAdapter by lazy { ClassifRightAdapter(R.layout.item_classif_right) }
    private val detailsAdapter by lazy { ProductDetailsDailogAdapter(R.layout.item_product_details_dailog) }
    // Sent as categoryid by loadProducts; empty until bindCategories picks a default, then
    // replaced through setCategoryId on each category click.
    private var categoryId = ""
    // Created in bindCategories; its loadPage forwards page numbers to loadProducts, and category
    // clicks reset its pageIndex. Being lateinit, reading it before bindCategories has run throws
    // UninitializedPropertyAccessException.
    private lateinit var listener: RefreshLoadListener

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_classif, container, false)
    }

    override fun initViews() {
        // A horizontal manager lays the parent categories out in one scrolling row.
        rv_classif_top.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rv_classif_top.adapter = topAdapter
        topAdapter.recyclerView = rv_classif_top

        rv_classif_left.layoutManager = LinearLayoutManager(activity)
        rv_classif_left.adapter = leftAdapter
        leftAdapter.recyclerView = rv_classif_left

        rv_classif_right.layoutManager = LinearLayoutManager(activity)
        rv_classif_right.adapter = rightAdapter
        // The right adapter's cart callback hands the tapped ProductBean to the spec dialog.
        rightAdapter.onGwcClick = {
            showProductDialog(it)
        }

        tv_classif_search.setOnClickListener {
            startActivityWithIntent(SearchForActivity::class.java)
        }
    }

    private fun showProductDialog(bean: ProductBean) {
        // The dialog is shown before its content view and window attributes are set; the
        // attributes then make it full width, wrap its height, sit at the bottom and dim what is
        // behind it by half.
        val dialog = AlertDialog.Builder(activity!!, R.style.AppTheme).create()
        val v = View.inflate(activity!!, R.layout.dialog_product_details, null)
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimationPicker)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        window.setContentView(v)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.5f
        window.attributes = lp

        val specsRv = v.findViewById<RecyclerView>(R.id.rv_dialog_product_details)
        specsRv.layoutManager = FlexboxLayoutManager(activity!!)
        specsRv.adapter = detailsAdapter
        // detailsAdapter is one instance reused by every dialog, so each opening gives it the new
        // RecyclerView and spec list and clears its selection before the loop below restores any
        // spec already marked.
        detailsAdapter.setRecyclerView(specsRv)
        detailsAdapter.setItems(bean.guige)
        detailsAdapter.setSelectedSpec(null)
        ImageLoader.loadImage(
                v.findViewById(R.id.img_dialog_product_details_img),
                bean.pro_pic
        )
        v.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥${bean.pro_price}"
        v.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：${bean.pro_kucun}件"
        // Each spec with isSelected switches the price, stock and chosen-spec labels to that spec,
        // and an empty or null skuprice or skukucun falls back to the product's value. For
        // example, pro_price "20" with a spec skuprice of "" shows ￥20. If several specs are
        // marked, the last one wins.
        for (item in bean.guige) {
            if (item.isSelected) {
                detailsAdapter.setSelectedSpec(item)
                val temPrice = item.skuprice
                if (!temPrice.isNullOrEmpty()) {
                    v.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥${temPrice}"
                } else {
                    v.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥${bean.pro_price}"
                }
                val temKucun = item.skukucun
                if (!temKucun.isNullOrEmpty()) {
                    v.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：${temKucun}件"
                } else {
                    v.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：${bean.pro_kucun}件"
                }
                v.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：${item.skuname}"
            }
        }
        //数量
        var num = 1
        // num is local to this dialog, starts at 1 and is read by the cart button. The minus
        // button stops at 1: from 3, two taps give 2 then 1, and further taps leave 1.
        v.findViewById<TextView>(R.id.tv_dialog_product_details_jian).setOnClickListener {
            num = if (num > 1) {
                num--
                num
            } else {
                1
            }
            v.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = "${num}"
        }
        // Each tap raises num by one and rewrites the quantity label.
        v.findViewById<TextView>(R.id.tv_dialog_product_details_jia).setOnClickListener {
            num++
            v.findViewById<TextView>(R.id.tv_dialog_product_details_num).text = "${num}"
        }
        // Tapping a spec applies the same fallbacks as the loop above. The cart button reads the
        // selection back through getSelectedSpec.
        detailsAdapter.setOnItemClickListener {
            val temPrice = it.skuprice
            if (!temPrice.isNullOrEmpty()) {
                v.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥${temPrice}"
            } else {
                v.findViewById<TextView>(R.id.tv_dialog_product_details_price).text = "￥${bean.pro_price}"
            }
            val temKucun = it.skukucun
            if (!temKucun.isNullOrEmpty()) {
                v.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：${temKucun}件"
            } else {
                v.findViewById<TextView>(R.id.tv_dialog_product_details_kucun).text = "库存：${bean.pro_kucun}件"
            }
            v.findViewById<TextView>(R.id.tv_dialog_product_details_guige).text = "已选：${it.skuname}"
        }
        v.findViewById<ImageView>(R.id.img_dialog_product_details_x).setOnClickListener {
            dialog.dismiss()
        }
        // With no spec selected this only toasts and the dialog stays open. With a spec, a
        // logged-out user is sent to LoginActivity. A logged-in user gets addToCart only when
        // skulistid is non-null. The dialog closes in every case that has a spec.
        v.findViewById<TextView>(R.id.tv_dialog_product_details_gwc).setOnClickListener {
            if (detailsAdapter.getSelectedSpec() != null) {
                if (isLogin()) {
                    if (detailsAdapter.getSelectedSpec()!!.skulistid != null) {
                        addToCart(bean, detailsAdapter.getSelectedSpec()!!, num)
                    }
                } else {
                    showShortToast("该功能需登录使用哦！")
                    startActivityWithIntent(LoginActivity::class.java)
                }
                dialog.dismiss()
            } else {
                showShortToast("还未选择规格哦！")
            }
        }
        // Hiding the buy button leaves adding to the cart as the dialog's only purchase action.
        v.findViewById<TextView>(R.id.tv_dialog_product_details_buy).visibility = View.GONE
    }

    // Sends the spec's own skuprice, or the product price that the dialog shows for a spec without
    // one.
    private fun addToCart(bean: ProductBean, spec: Guige, num: Int) {
        // The same progress dialog goes to LoadingTransformer and to ApiCallback. The request is
        // built from the token, the shop id, the product id and quantity as strings, and the
        // spec's skulistid.
        val progressDialog = showProgressDialog()
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["merchant"] = getShopId()
        map["proid"] = bean.id.toString()
        map["guigeid"] = spec.skulistid
        map["num"] = num.toString()
        map["price"] = spec.priceOr(bean.pro_price)
        ApiClient.getInstance().request("car", "caradd", map)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(activity!!, progressDialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        // Every request registers its Disposable in the base fragment's
                        // disposables, here and in the two loaders below.
                        disposables.add(disposable)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        AppLog.debug(bean.toString())
                        // Whatever the code, the server's msg is what the user sees.
                        if (bean.code == 200) {
                            showShortToast(bean.msg)
                        } else {
                            showShortToast(bean.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }
                })
    }

    private fun loadCategories() {
        val progressDialog = showProgressDialog()
        val map = HashMap<String, String>()
        // Categories are asked for by shop id under dianpuid, always as page "1".
        map["dianpuid"] = getShopId()
        map["page"] = "1"
        ApiClient.getInstance().request("product", "category", map)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<CategoryListBean>>(activity, progressDialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onSuccess(bean: BaseResultBean<CategoryListBean>) {
                        AppLog.debug(bean.toString())
                        if (bean.code == 200) {
                            // On code 200 a non-empty list goes to bindCategories. A shop without
                            // categories leaves the tab empty, to ask again when it is shown next.
                            if (bean.data.category.orEmpty().isNotEmpty()) {
                                bindCategories(bean.data.category.orEmpty())
                            }
                        } else {
                            showShortToast(bean.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }
                })
    }

    private fun loadProducts(page: Int) {
        val progressDialog = showProgressDialog()
        val map = HashMap<String, String>()
        // Products are asked for with the shop id under thisDianpu, the page number as text and
        // the current categoryId.
        map["thisDianpu"] = getShopId()
        map["page"] = "$page"
        map["categoryid"] = categoryId
        ApiClient.getInstance().request("product", "index", map)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<ProductList>>(activity, progressDialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onSuccess(bean: BaseResultBean<ProductList>) {
                        AppLog.debug(bean.toString())
                        if (bean.code == 200) {
                            // The page's prolist, or an empty list when it is null, goes to
                            // updateListData with the page number, the refresh layout, the no-data
                            // view, the products list, rightAdapter and listener, which
                            // bindCategories has assigned by then.
                            updateListData(
                                    page,
                                    refresh_classif_right,
                                    rel_classif_right_noData,
                                    bean.data.prolist.orEmpty(),
                                    products,
                                    rightAdapter,
                            listener=listener
                            )
                        } else {
                            showShortToast(bean.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }
                })
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Once categories are bound, showing the tab again does not refetch them.
        if (categories.isEmpty()) {
            loadCategories()
        }
    }

    // Expects a non-empty list: first() throws NoSuchElementException on an empty one.
    private fun bindCategories(list: List<CategoryBean>) {
        // The isSelected flags set below are on the same bean objects that the adapters receive.
        categories.clear()
        categories.addAll(list)
        list.first().isSelected = true
        // Default choice: a first parent with children [A, B] gives A's id and marks A. A first
        // parent with no children uses its own id.
        if (list.first().son.size > 0) {
            categoryId = list.first().son.first().id.toString()
            list.first().son.first().isSelected = true
        } else {
            categoryId = list.first().id.toString()
        }
        //默认右侧显示分类的第一项
        topAdapter.selectedPosition = 0
        leftAdapter.selectedPosition = 0
        topAdapter.setItems(list)
        leftAdapter.setItems(list.first().son)
        loadProducts(1)
        // The listener is created after the first loadProducts call; its loadPage only forwards
        // the page number.
        listener = object : RefreshLoadListener(refresh_classif_right,rv_classif_right){
            override fun loadPage(pageNum: Int) {
                loadProducts(pageNum)
            }
        }
        //顶部父级分类点击，切换子级和二级
        topAdapter.setOnItemClickListener {
            // Only the children's flags are cleared, across every parent, so the new first child
            // is the only one marked; parent flags are not touched here.
            for (category in list) {
                for (child in category.son) {
                    child.isSelected = false
                }
            }
            // The child list returns to position 0, and the id is chosen as in the default: the
            // first child's id, or the parent's own id when it has no children.
            leftAdapter.selectedPosition = 0
            if (it.son.size > 0) {
                setCategoryId(it.son.first().id.toString())
                it.son.first().isSelected = true
            } else {
                setCategoryId(it.id.toString())
            }
            leftAdapter.setItems(it.son)
            // Resetting pageIndex to 1 makes later paging continue from the new category's first
            // page rather than the old category's position.
            listener.pageIndex = 1
            loadProducts(1)
        }
        leftAdapter.setOnItemClickListener {
            // A child click only changes the id and reloads page 1; no isSelected flag is changed
            // here.
            setCategoryId(it.id.toString())
            listener.pageIndex = 1
            loadProducts(1)
        }
        //商品点击
        rightAdapter.setOnItemClickListener {
            val intent = Intent()
            // The product's id is passed to ProductDetailsActivity under the "ProductId" extra.
            intent.putExtra("ProductId", it.id)
            startActivityWithIntent(ProductDetailsActivity::class.java, intent)
        }
    }

    // Used by both category click handlers to switch the id that loadProducts sends.
    fun setCategoryId(categoryId: String) {
        this.categoryId = categoryId
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
