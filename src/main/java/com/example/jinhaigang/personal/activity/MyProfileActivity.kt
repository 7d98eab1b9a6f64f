/*
 * Shows the signed-in member's profile and lets them change the avatar or open the member-level,
 * password and nickname screens. Profile data comes from the "vip" request, and showProfile writes
 * it to local storage and to the views; it is fetched again on every restart. Changing the avatar
 * runs as a chain: openPhotoPicker starts the picker with request code 100, onActivityResult
 * compresses the chosen photo with Luban, uploadImage posts it as multipart, and saveLogo stores
 * the returned address on the server and then locally. Each network call opens its own progress
 * dialog and adds its subscription to disposables.
 */
package com.example.jinhaigang.personal.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getNikeName
import com.example.jinhaigang.common.getPreferences
import com.example.jinhaigang.common.getShopId
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.getUserLogo
import com.example.jinhaigang.common.setNikeName
import com.example.jinhaigang.common.setUserLogo
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.login.SetPasswordActivity
import com.example.jinhaigang.model.PersonalBean
import com.example.jinhaigang.model.UploadImgBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.assist.CityDataParser
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.loadImage
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.Disposable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class MyProfileActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

    }

    /**
     * Reloads when the activity comes back from being stopped, so a nickname, password or avatar
     * change made in a screen opened from here is shown.
     */
    override fun onRestart() {
        super.onRestart()
        loadProfile()
    }


    override fun initData() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "我的资料"
        //加载个人信息
        loadProfile()


        findViewById<LinearLayout>(R.id.lin_my_profile_logo).setOnClickListener {
            openPhotoPicker()
        }

        findViewById<LinearLayout>(R.id.lin_my_profile_grade).setOnClickListener {
            startActivityWithIntent(MyMemberActivity::class.java)
        }

        findViewById<LinearLayout>(R.id.lin_my_profile_password).setOnClickListener {
            val intent = Intent()
            intent.putExtra("type", "My")
            startActivityWithIntent(SetPasswordActivity::class.java, intent)
        }

    }

    /// 加载个人信息
    private fun loadProfile() {

        // Each call opens a new progress dialog and hands it to both the transformer and the
        // callback.
        val progressDialog = showProgressDialog()
        val params = HashMap<String, String>()
        // Sends the stored token and shop id. The wallet screen calls the same "vip" action with
        // the token only.
        params["token"] = getToken()
        params["thisDianpu"] = getShopId()

        ApiClient.getInstance().request("vip", params)
            .compose(LoadingTransformer.create(progressDialog))
            .subscribe(object : ApiCallback<BaseResultBean<PersonalBean>>(this, progressDialog) {
                override fun onSubscribed(d: Disposable) {
                    // Every request adds its Disposable to disposables, so it is tracked with the
                    // activity's other subscriptions.
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<PersonalBean>) {
                    AppLog.debug(result.toString())
                    // Only code 200 counts as success. Any other code shows the server's msg as a
                    // toast, while failed requests arrive in onFailure.
                    if (result.code == 200) {
                        showProfile(result.data)
                    } else {
                        this@MyProfileActivity.showShortToast(result.msg)
                    }
                }

                override fun onFailure(msg: String) {
                    this@MyProfileActivity.showShortToast(msg)
                }

            })
    }

    /// 展示个人信息
    private fun showProfile(bean: PersonalBean) {

        // Null avatar or nickname fields are stored as empty strings rather than null.
        setUserLogo(bean.vip.vip_userlogo.orEmpty())
        setNikeName(bean.vip.vip_nikename.orEmpty())

        // Copies the values just stored, read back through getNikeName and getUserLogo, into
        // preferences under USER_NAME and USER_LOGO. apply writes them asynchronously.
        val editor = getPreferences().edit()
        editor.putString("USER_NAME", getNikeName())
        editor.putString("USER_LOGO", getUserLogo())
        editor.apply()

        //头像
        val imgLogo = findViewById<CircleImageView>(R.id.civ_my_profile_logo)
        // This passes the raw field, not the orEmpty value stored above, so a null address reaches
        // loadImage unchanged.
        imgLogo.loadImage(bean.vip.vip_userlogo)


        //公司名称
        val tvCompanyName = findViewById<TextView>(R.id.tv_my_profile_name)
        tvCompanyName.text = bean.vip.gsname


        //手机号码
        val tvMobile = findViewById<TextView>(R.id.tv_my_profile_phone)
        tvMobile.text = bean.vip.vip_tel

        //修改昵称
        findViewById<LinearLayout>(R.id.lin_my_member_nike).setOnClickListener {
            val changeNiKenameIntent = Intent()
            changeNiKenameIntent.putExtra("vip_nikename", bean.vip.gsname)
            startActivityWithIntent(ChangeNikenameActivity::class.java, changeNiKenameIntent)
        }

    }

    private fun openPhotoPicker() {

        // 拍照后照片的存放目录
        val takePhotoDir = File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

        val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this).cameraFileDir(takePhotoDir)
            .maxChooseCount(1) // 图片选择张数的最大值
            .selectedPhotos(null) // 当前已选中的图片路径集合
            .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
            .build();

        // Request code 100 must match the check in onActivityResult, or the picked photo is never
        // handled.
        startActivityForResult(photoPickerIntent, 100);

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 100) {
            val photoPaths = BGAPhotoPickerActivity.getSelectedPhotos(data)

            // Only the first path is used, which fits maxChooseCount(1).
            val path = photoPaths[0]
            Luban.with(this)
                .load(path)
                .ignoreBy(50)
                .setTargetDir(CityDataParser.cachePath())
                .setCompressListener(object : OnCompressListener {
                    //设置回调
                    override fun onStart() {}
                    // The upload starts only after compression succeeds. A compression error ends
                    // the chain with a toast.
                    override fun onSuccess(file: File) {
                        uploadImage(file)
                    }

                    override fun onError(e: Throwable) {
                        this@MyProfileActivity.showShortToast("图片压缩失败")
                    }
                }).launch()

        }

    }

    /// 上传图片
    private fun uploadImage(file: File) {
        val progressDialog = showProgressDialog()
        // Posts the parts to "Upload"/"uploadImg". On code 200 the returned src address goes to
        // saveLogo, so the server-side avatar changes only after the upload succeeds.
        ApiClient.getInstance().upload("Upload", "uploadImg", buildImageParts(file))
            .compose(LoadingTransformer.create(progressDialog))
            .subscribe(object : ApiCallback<BaseResultBean<UploadImgBean>>(this, progressDialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<UploadImgBean>) {
                    AppLog.debug(result.toString())
                    if (result.code == 200) {
                        saveLogo(result.data.src)
                    } else {
                        this@MyProfileActivity.showShortToast(result.msg)
                    }
                }

                override fun onFailure(msg: String) {
                    this@MyProfileActivity.showShortToast(msg)
                }

            })
    }

    private fun buildImageParts(file: File): List<MultipartBody.Part> {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        val fileName = file.name
        // The suffix is everything after the first dot. "IMG_1.jpg" gives "jpg" and the type
        // "image/jpg", and "a.b.png" gives "b.png". A name with no dot gives index -1 + 1 = 0, so
        // the whole name becomes the suffix.
        val startIndex = fileName.indexOf(".") + 1
        val suffix = fileName.substring(startIndex)
        builder.addFormDataPart(
            "file",
            fileName,
            RequestBody.create(MediaType.parse("image/$suffix"), file)
        )
        // Returns the list of parts, not the built body, which is the form ApiClient.upload takes.
        return builder.build().parts()
    }

    /// 保存头像
    private fun saveLogo(logoUrl: String) {

        val progressDialog = showProgressDialog()
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["vip_userlogo"] = logoUrl

        // Calls the "vip"/"set" action with the token and the new avatar address.
        ApiClient.getInstance().request("vip", "set", params)
            .compose(LoadingTransformer.create(progressDialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this, progressDialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<String>) {
                    AppLog.debug(result.toString())
                    if (result.code == 200) {
                        // The local value and the avatar view are updated only after the server
                        // confirms. This path does not write the USER_LOGO preference key;
                        // showProfile does that on the next profile load.
                        this@MyProfileActivity.setUserLogo(logoUrl)
                        //头像
                        val imgLogo = findViewById<CircleImageView>(R.id.civ_my_profile_logo)
                        imgLogo.loadImage(this@MyProfileActivity.getUserLogo())

                        this@MyProfileActivity.showShortToast("上传成功")
                    } else {
                        this@MyProfileActivity.showShortToast(result.msg)
                    }
                }

                override fun onFailure(msg: String) {
                    this@MyProfileActivity.showShortToast(msg)
                }

            })
    }
}
