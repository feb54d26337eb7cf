/*
 * Declares the app's HTTP endpoints as a Retrofit interface, grouped by business area: cleaning,
 * greening, shared account and user calls, operating tasks, road repair, equipment inspection,
 * materials, sample delivery and patient transport. Each method returns an RxJava Observable of
 * the raw ResponseBody, so callers must read and parse the body themselves. Retrofit issues the
 * request only when the Observable is subscribed to. Paths are relative and resolve against the
 * base URL of whatever Retrofit instance creates this service.
 */
package com.fenlarix.dongxingmanager.net;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface AppHttpService {

    /**
     * 保洁管理
     */
    //获取部门列表
    @POST("app/weixin/selectAppDept")
    Observable<ResponseBody> getDeptList(@Query("parentId") int sDeptId, @Query("status") String status);

    //登录
    @FormUrlEncoded
    @POST("app/weixin/pwdlogin")
    Observable<ResponseBody> loginApp(@Field("phone") String phone, @Field("password") String password);

    //获取任务领域
    @POST("app/bjgl/bjarea")
    Observable<ResponseBody> queryCleanArea(@Query("wxuerId") int wxuerId);

    //获取项目列表
    @POST("app/bjgl/bjtask")
    Observable<ResponseBody> getCleanTaskList(@Query("wxuerId") int wxuerId);

    //获取任务节点
    @POST("app/bjgl/bjstaskDetail")
    Observable<ResponseBody> getCleanTaskDetail(@Query("taskId") int taskId);

    //添加节点
    @POST("app/bjgl/addBjstaskNode")
    Observable<ResponseBody> addCleanNode(@Query("nodeList") String nodeList);

    //更新任务状态
    @POST("app/bjgl/updateBjtaskState")
    Observable<ResponseBody> updateCleanTaskStatus(@Query("id") int id, @Query("bjtaskState") String bjtaskState,
                                                   @Query("remark") String remark);

    //工具管理
    @POST("app/bjgl/bjtools")
    Observable<ResponseBody> getCleanTools(@Query("toolDept") String toolDept, @Query("bjToolState") String bjToolState);

    //借用工具
    @POST("app/bjgl/bjtoolborrow")
    Observable<ResponseBody> borrowCleanTools(@Query("bjToolId") int bjToolId, @Query("wxUserId") int wxUserId,
                                              @Query("borrowTime") String borrowTime);

    //归还工具
    @POST("app/bjgl/bjtoolreturn")
    Observable<ResponseBody> backCleanTools(@Query("id") int id);

    //查询借用记录
    @POST("app/bjgl/bjtoolborrowrecord")
    Observable<ResponseBody> queryBorrowRecords(@Query("wxuserId") int wxuserId);

    //创建项目任务
    @POST("app/bjgl/appCreateBjTask")
    Observable<ResponseBody> createCleanTask(@QueryMap Map<String, String> map);

    //项目任务分发
    @POST("app/bjgl/bjtaskAuditAndDistribute")
    Observable<ResponseBody> checkCleanTask(@Query("id") int id, @Query("distributeUserId") int distributeUserId,
                                            @Query("yjwcTime") String yjwcTime);

    //项目状态任务获取
    @POST("app/bjgl/bjtaskByState")
    Observable<ResponseBody> getManagerCleanTask(@Query("yydeptId") String yydeptId, @Query("state") String state);


    /**
     * 绿化管理
     */
    //获取任务领域
    @POST("app/lhgl/lharea")
    Observable<ResponseBody> getGreenArea(@Query("wxuerId") int wxuerId);

    //获取项目列表
    @POST("app/lhgl/lhtask")
    Observable<ResponseBody> getGreenTaskList(@Query("wxuerId") int wxuerId);

    //获取任务节点
    @POST("app/lhgl/lhstaskDetail")
    Observable<ResponseBody> getGreenTaskDetail(@Query("taskId") int taskId);

    //添加节点
    @POST("app/lhgl/addlhstaskNode")
    Observable<ResponseBody> addGreenNode(@Query("nodeList") String nodeList);

    //更新任务状态
    @POST("app/lhgl/updateLhTaskstate")
    Observable<ResponseBody> updateGreenTaskStatus(@Query("id") int id, @Query("lhtaskState") String lhtaskState,
                                                   @Query("remark") String remark);

    //创建项目任务
    @POST("app/lhgl/appCreateLhTask")
    Observable<ResponseBody> createGreenTask(@QueryMap Map<String, String> map);

    //项目任务分发
    @POST("app/lhgl/lhtaskAuditAndDistribute")
    Observable<ResponseBody> checkGreenTask(@Query("id") int id, @Query("distributeUserId") int distributeUserId,
                                            @Query("yjwcTime") String yjwcTime);

    //项目状态任务获取
    @POST("app/lhgl/lhtaskByState")
    Observable<ResponseBody> getManagerGreenTask(@Query("yydeptId") String yydeptId, @Query("state") String state);


    /**
     * 公共接口
     */
    //查询部门分发人员
    @POST("app/weixin/distributeUser")
    Observable<ResponseBody> queryDistributeUser(@Query("deptId") String deptId, @Query("userType") String userType);

    //根据id查看
    @POST("app/weixin/getWxUserById")
    Observable<ResponseBody> getUserFormationById(@Query("id") int id);

    //创建评价
    @POST("app/weixin/taskestimate")
    Observable<ResponseBody> createScore(@Query("taskType") String taskType, @Query("taskId") int taskId,
                                         @Query("estimate") String estimate);

    //获取验证码
    @POST("app/security/sendCode")
    Observable<ResponseBody> getSms(@Query("phone") String phone);

    //校验验证码
    @POST("app/security/security")
    Observable<ResponseBody> verifySms(@Query("phone") String phone, @Query("code") String code);


    //添加用户
    @POST("app/weixin/addWXUser")
    Observable<ResponseBody> registerApp(@QueryMap Map<String, String> map);

    //修改密码
    @FormUrlEncoded
    @POST("app/weixin/updPwd")
    Observable<ResponseBody> updatePassWord(@Field("phone") String phone, @Field("password") String password);

    //上传文件
    @POST("common/upload")
    Observable<ResponseBody> uploadFile(@Body RequestBody requestBody);

    //添加位置
    @POST("app/bbps/addBbpsLocus")
    Observable<ResponseBody> addLocation(@Query("bbpsId") int bbpsId, @Query("lat") double lat, @Query("lon") double lon);


    /**
     * 运营任务
     */
    //获取任务类型
    @GET("app/task/taskTypeList")
    Observable<ResponseBody> getOperatingTypeList(@Query("deptId") String deptId);

    //获取指派人员
    @GET("app/task/wxUserList")
    Observable<ResponseBody> getOperatingUserList(@Query("deptId") String deptId, @Query("modelType") String modelType);

    //任务统计
    @GET("app/task/taskCount")
    Observable<ResponseBody> getOperatingTaskCount(@QueryMap Map<String, String> map);

    //任务监控列表
    @GET("app/task/taskMonitorList")
    Observable<ResponseBody> watchOperatingTaskList(@QueryMap Map<String, String> map);

    //新建任务
    @POST("app/task/insertTSurgeryTask")
    Observable<ResponseBody> insertOperatingTask(@QueryMap Map<String, String> map);


    //更新任务
    @POST("app/task/updateTSurgeryTask")
    Observable<ResponseBody> updateOperatingTask(@QueryMap Map<String, String> map);

    //获取运营中任务列表
    @GET("app/task/surgeryTaskList")
    Observable<ResponseBody> findOperatingTaskList(@QueryMap Map<String, String> map);

    //获取运营中任务详情
    @GET("app/task/surgeryTaskInfo")
    Observable<ResponseBody> getOperatingTaskDetail(@Query("taskId") int taskId);

    //获取运营中任务所有节点
    @POST("app/task/allLocation")
    Observable<ResponseBody> getOperatingAllLocation(@Query("deptId") String deptId, @Query("modelType") String modelType);

    //获取任务内容列表
    @GET("app/task/taskContentList")
    Observable<ResponseBody> getOperatingTaskContentList(@Query("typeId") int typeId);

    //更新节点
    @POST("app/task/updateApiTaskLocation")
    Observable<ResponseBody> updateOperatingNode(@QueryMap Map<String, String> map);

    //获取所有任务事件列表
    @POST("app/task/allType")
    Observable<ResponseBody> getAllTaskContent(@QueryMap Map<String, String> map);


    /**
     * 道路维修
     */

    //获取线路
    @POST("app/xggl/xgLine")
    Observable<ResponseBody> getRoadLine(@Query("deptId") String deptId);

    //查询线路
    @POST("app/xggl/selectXgLine")
    Observable<ResponseBody> findRoadList(@Query("principal") int principal, @Query("xgLineName") String xgLineName,
                                          @Query("createTime") String createTime);

    //道路任务列表
    @POST("app/xggl/xgtaskByState")
    Observable<ResponseBody> getManagerRoadTask(@Query("yydeptId") String yydeptId, @Query("state") String state);

    //我的任务列表
    @POST("app/xggl/myXgTask")
    Observable<ResponseBody> findRoadTaskList(@Query("wxuserId") int wxuserId);

    //创建项目任务
    @POST("app/xggl/xgCreateTask")
    Observable<ResponseBody> createRoadTask(@QueryMap Map<String, String> map);

    //道路任务分发
    @POST("app/xggl/xgTaskAuditAndDistribute")
    Observable<ResponseBody> checkRoadTask(@Query("id") int id, @Query("distribute") int distribute,
                                           @Query("yjwcTime") String yjwcTime, @Query("xgtaskState") String xgtaskState,
                                           @Query("lineId") int lineId);

    //我的任务详情
    @POST("app/xggl/myXgTaskDetail")
    Observable<ResponseBody> getRoadTaskDetail(@Query("id") int id);

    //我的道路任务添加节点
    @POST("app/xggl/addXgtaskNode")
    Observable<ResponseBody> addRoadTaskNode(@Query("nodeinfo") String nodeinfo);

    //我的道路任务更改状态
    @POST("app/xggl/updateXgTaskState")
    Observable<ResponseBody> updateRoadTaskStatus(@Query("id") int id, @Query("xgtaskState") String xgtaskState,
                                                  @Query("remark") String remark);

    //接收任务
    @POST("app/pad/receivingTask")
    Observable<ResponseBody> receiveTask(@Query("id") int id);

    //催处任务
    @POST("app/pad/urgeTask")
    Observable<ResponseBody> cuiChuTask(@Query("id") int id);

    //完成任务
    @POST("app/pad/finishTask")
    Observable<ResponseBody> finishTask(@Query("id") int id);


    /**
     * 设备巡检
     */
    //获取线路
    @POST("app/sbxj/sbxjLine")
    Observable<ResponseBody> getEquipLine(@Query("deptId") String deptId);

    //我的任务列表
    @POST("app/sbxj/mySbxjTask")
    Observable<ResponseBody> getMyEquipTaskList(@Query("wxuserId") int wxuserId);

    //巡检状态任务获取
    @POST("app/sbxj/sbxjTaskByState")
    Observable<ResponseBody> getManagerEquipTask(@Query("deptId") String deptId, @Query("state") String state);

    //设备列表
    @POST("app/sbxj/facilityList")
    Observable<ResponseBody> findEquipList(@Query("principal") int principal, @Query("facilityName") String facilityName,
                                           @Query("location") String location);

    //创建任务
    @POST("app/sbxj/sbxjCreateTask")
    Observable<ResponseBody> createEquipTask(@QueryMap Map<String, String> map);

    //任务分派
    @POST("app/sbxj/sbxjTaskAuditAndDistribute")
    Observable<ResponseBody> checkEquipTask(@Query("id") int id, @Query("distribute") int distribute,
                                            @Query("yjwcTime") String yjwcTime, @Query("xjtaskState") String xjtaskState,
                                            @Query("lineId") int lineId);

    //任务详情
    @POST("app/sbxj/sbxjTaskDetail")
    Observable<ResponseBody> getEquipDetail(@Query("id") int id);

    //添加/修改节点
    @POST("app/sbxj/updateSbxjNode")
    Observable<ResponseBody> updateEquipNodeInfo(@Query("nodeInfo") String nodeInfo);

    //修改状态
    @POST("app/sbxj/updateSbxjTaskState")
    Observable<ResponseBody> updateEquipTaskStatus(@Query("id") int id, @Query("xjtaskState") String xjtaskState,
                                                   @Query("remark") String remark);

    /**
     * 物料管理
     */
    //查询申购
    @POST("app/wlgl/selectapply")
    Observable<ResponseBody> findGoodsApplyList(@Query("applyBy") int applyBy, @Query("applyTitle") String applyTitle,
                                                @Query("applyTime") String applyTime);

    //更新申购
    @POST("app/wlgl/updataapply")
    Observable<ResponseBody> updateGoodsApply(@Query("applyinfo") String applyinfo);

    //申购详情
    @POST("app/wlgl/applyDetail")
    Observable<ResponseBody> queryApplyDetail(@Query("id") int id);

    //添加申购
    @POST("app/wlgl/applyMaterial")
    Observable<ResponseBody> addGoodsApply(@Query("applyinfo") String applyInfo);

    //申购物料列表
    @POST("app/wlgl/selectmaterial")
    Observable<ResponseBody> queryGoodsList(@Query("deptId") String deptId);

    //删除申购
    @POST("app/wlgl/deleteapply")
    Observable<ResponseBody> deleteGoodsApply(@Query("id") int id);

    //申购审核列表
    @POST("app/wlgl/applyAuditList")
    Observable<ResponseBody> getGoodsApplyCheckList(@Query("deptId") String deptId);

    //审核申购
    @POST("app/wlgl/applyAudit")
    Observable<ResponseBody> checkGoodsApply(@Query("id") int id, @Query("state") String state);

    //查询报修
    @POST("app/wlgl/selectrepairs")
    Observable<ResponseBody> findGoodsFixList(@Query("repairsBy") int repairsBy, @Query("repairsTitle") String repairsTitle,
                                              @Query("repairsTime") String repairsTime);

    //添加报修
    @POST("app/wlgl/addrepairs")
    Observable<ResponseBody> addGoodsFix(@Query("repairsinfo") String repairsinfo);

    //删除报修
    @POST("app/wlgl/deleterepairs")
    Observable<ResponseBody> deleteGoodsFix(@Query("id") int id);

    //更新报修
    @POST("app/wlgl/updaterepairs")
    Observable<ResponseBody> updateGoodsFix(@Query("repairsinfo") String repairsinfo);

    //报修详情
    @POST("app/wlgl/repairsDetail")
    Observable<ResponseBody> getGoodsFixDetail(@Query("id") int id);

    //报修审核列表
    @POST("app/wlgl/repairsAuditList")
    Observable<ResponseBody> getGoodsFixCheckList(@Query("deptId") String deptId);

    //审核报修
    @POST("app/wlgl/repairsAudit")
    Observable<ResponseBody> checkGoodsFix(@Query("id") int id, @Query("state") String state);

    //获取versionCode
    @POST("app/version/getVersion")
    Observable<ResponseBody> getVersionCode(@Query("versionType") String versionType);

    /**
     * 标本配送
     */
    //任务详情
    @POST("app/bbps/bbpsTaskDetail")
    Observable<ResponseBody> getSampleDetail(@Query("id") int id);

    //我的任务列表
    @POST("app/bbps/myBbpsTask")
    Observable<ResponseBody> getSampleList(@Query("wxuserId") int wxuserId);

    //按状态获取任务
    @POST("app/bbps/bbpsTaskByState")
    Observable<ResponseBody> getManagerSampleCheckTask(@Query("deptId") String deptId, @Query("state") String state);

    //审核
    @POST("app/bbps/bbpsAuditAndDistribute")
    Observable<ResponseBody> checkSampleTask(@Query("id") int id, @Query("state") String state, @Query("dispatching") int dispatching);

    //更新
    @POST("app/bbps/updateBbpsState")
    Observable<ResponseBody> updateSampleState(@Query("updateinfo") String updateinfo);

    //bbps申请延期
    @POST("app/bbps/bbpsdelayApply")
    Observable<ResponseBody> delaySample(@Query("id") int id, @Query("isdelay") String isdelay, @Query("ycsqTime") String ycsqTime);


    /**
     * 病患运送
     */
    //任务详情
    @POST("app/bbps/brphTaskDetail")
    Observable<ResponseBody> getSickDetail(@Query("id") int id);

    //我的任务列表
    @POST("app/bbps/myBrphTask")
    Observable<ResponseBody> getSickList(@Query("wxuserId") int wxuserId);

    //按状态获取任务
    @POST("app/bbps/brphTaskByState")
    Observable<ResponseBody> getManagerSickCheckTask(@Query("deptId") String deptId, @Query("state") String state);

    //添加节点
    @POST("app/bbps/addBrphNode")
    Observable<ResponseBody> addSickNode(@Query("nodeinfo") String nodeinfo);

    //更新
    @POST("app/bbps/updateBrphState")
    Observable<ResponseBody> updateSickState(@Query("updateinfo") String updateinfo);

    //审核
    @POST("app/bbps/brphAuditAndDistribute")
    Observable<ResponseBody> checkSickTask(@Query("id") int id, @Query("state") String state, @Query("chaperonage") int chaperonage);

    //申请延期
    @POST("app/bbps/brphdelayApply")
    Observable<ResponseBody> delaySick(@Query("id") int id, @Query("isdelay") String isdelay, @Query("delayTime") String delayTime);
}
