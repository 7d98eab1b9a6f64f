/*
 * Shows the signed-in user's team as a paged list that can be refreshed and extended. initData
 * binds the header, the RecyclerView and its adapter, and asks for page 1. It then creates a
 * RefreshLoadListener whose loadPage callback feeds further page numbers back into loadTeam. Each
 * successful response hands the page number, the new items, the shared teamList, the adapter and
 * that listener to updateListData.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.updateListData
import com.example.jinhaigang.model.MyTeamBean
import com.example.jinhaigang.model.TeamBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.MyTeamAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.RefreshLoadListener
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_my_team.*

import java.util.ArrayList
import java.util.HashMap

//我的团队界面
class MyTeamActivity : BaseActivity() {

    /**
     * Backing list shared across pages; loadTeam passes it to updateListData on every successful
     * response together with the page number.
     */
    private val teamList = ArrayList<MyTeamBean>()

    /**
     * Created on first access, which is when initData assigns it to the RecyclerView.
     */
    private val adapter by lazy { MyTeamAdapter(R.layout.item_my_team) }

    /**
     * Assigned in initData after the first request is sent, and passed to updateListData so list
     * updates go through the same refresh/load helper.
     */
    private lateinit var listener: RefreshLoadListener

    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "我的团队"

        val mLayoutManager = LinearLayoutManager(this)
        rv_my_team.layoutManager = mLayoutManager
        //联网请求
        rv_my_team.adapter = adapter
        // Pages are numbered from 1, so the first request uses page 1.
        loadTeam(1)

        //刷新，加载
        listener = object : RefreshLoadListener(refresh_my_team, rv_my_team) {
            override fun loadPage(pageIndex: Int) {
                loadTeam(pageIndex)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
    }


    /**
     * Sends token and page to the "vip"/"team" request. Each call opens its own progress dialog
     * and passes it to both the loading transformer and the callback.
     */
    private fun loadTeam(page: Int) {
        val progressDialog = showProgressDialog()
        val maps = HashMap<String, String>()
        maps["token"] = getToken()
        maps["page"] = page.toString()
        ApiClient.getInstance().request("vip", "team", maps)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ApiCallback<BaseResultBean<TeamBean>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Registers the subscription in the activity's disposables collection.
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        this@MyTeamActivity.showShortToast(msg)
                    }

                    override fun onSuccess(result: BaseResultBean<TeamBean>) {
                        AppLog.debug(result.toString())
                        // Only code 200 counts as success; any other code shows the server's msg
                        // instead.
                        if (result.code == 200) {
                            // A null team list becomes an empty list, so updateListData always
                            // gets a non-null list.
                            this@MyTeamActivity.updateListData(
                                    page, refresh_my_team,
                                    rel_my_team_noData, result.data.team.orEmpty(),
                                    teamList, adapter,
                                    listener = listener
                            )
                        } else {
                            this@MyTeamActivity.showShortToast(result.msg)
                        }
                    }
                })
    }
}
