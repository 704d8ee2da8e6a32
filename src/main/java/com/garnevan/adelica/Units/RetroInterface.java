/*
 * Declares the app's HTTP endpoints as a Retrofit service. Each method maps to one server script
 * and returns an unstarted Call, so no request is sent until the caller runs execute or enqueue.
 * Nearly every method posts a JSON string that the caller builds itself, with a JSON content type,
 * and reads back either a model object or a raw string. Relative paths resolve against the base
 * URL of the Retrofit instance that creates the implementation, while two methods use absolute
 * URLs. Many scripts back several methods that differ only in their declared response type, so the
 * JSON body is the only thing that tells those requests apart.
 */
package com.garnevan.adelica.Units;

import com.garnevan.adelica.Models.AchievementModel;
import com.garnevan.adelica.Models.ChallangeModel;
import com.garnevan.adelica.Models.ClanChatModel;
import com.garnevan.adelica.Models.ClanLogoModel;
import com.garnevan.adelica.Models.ClanModel;
import com.garnevan.adelica.Models.ClanSearchModel;
import com.garnevan.adelica.Models.ClanWarInfoModel;
import com.garnevan.adelica.Models.ClanWarModel;
import com.garnevan.adelica.Models.FriendModel;
import com.garnevan.adelica.Models.GameDataModel;
import com.garnevan.adelica.Models.GameRewardModel;
import com.garnevan.adelica.Models.GameSummeryModel;
import com.garnevan.adelica.Models.GameTypeModel;
import com.garnevan.adelica.Models.MatchChatModel;
import com.garnevan.adelica.Models.MatchListModel;
import com.garnevan.adelica.Models.MatchModel;
import com.garnevan.adelica.Models.MessageModel;
import com.garnevan.adelica.Models.PredictionModel;
import com.garnevan.adelica.Models.PurchaseResponseModel;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.Models.RewardCodeModel;
import com.garnevan.adelica.Models.SettingsModel;
import com.garnevan.adelica.Models.ShopModel;
import com.garnevan.adelica.Models.StickersData;
import com.garnevan.adelica.Models.TournamentListModel;
import com.garnevan.adelica.Models.TournamentModel;
import com.garnevan.adelica.Models.TuterialModel;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.Models.UserSearchModel;
import com.garnevan.adelica.Models.syncGameDataModel;
import com.garnevan.adelica.Models.syncShopModel;
import com.garnevan.dpakit.Models.AppAddressModel;
import com.garnevan.dpakit.Models.AppSettings;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit builds the implementation at runtime through Retrofit.create. Each returned Call can
 * run only once, so a retry must use call.clone().
 */
public interface RetroInterface {

    /**
     * The same script also backs searchFriendList. The path is identical, so the JSON sent decides
     * whether the reply fits UserModel or UserSearchModel.
     */
    @POST("ws_getUserInfo.php")
    @Headers("Content-Type: application/json")
    Call<UserModel> getUsers(@Body String jsonParams);

    /**
     * The reply is taken as a plain string, so whatever the script prints reaches the caller
     * without being mapped to a model.
     */
    @POST("ws_getUserTurn.php")
    @Headers("Content-Type: application/json")
    Call<String> getUserTurn(@Body String jsonParams);

    /**
     * The script is relative like the others, so the push request goes to the app's own server and
     * not to an outside push service.
     */
    @POST("OneSignal.php")
    @Headers("Content-Type: application/json")
    Call<String> pushNotification(@Body String jsonParams);

    /**
     * Pairs with reSyncGameData. This call loads the full GameDataModel, and the resync call
     * returns a syncGameDataModel for refreshing data.
     */
    @POST("ws_loadGameData.php")
    @Headers("Content-Type: application/json")
    Call<GameDataModel> loadGameData(@Body String jsonParams);

    @POST("ws_reSyncGameData.php")
    @Headers("Content-Type: application/json")
    Call<syncGameDataModel> reSyncGameData(@Body String jsonParams);
    /**
     * This is the only method whose response is a bare list. The server must reply with a JSON
     * array, otherwise conversion into the ArrayList fails.
     */
    @POST("ws_reSyncShop.php")
    @Headers("Content-Type: application/json")
    Call<ArrayList<syncShopModel>> reSyncShop(@Body String jsonParams);

    /**
     * The string reply carries the server's answer for a finished game as it is. Parsing it is
     * left to the caller.
     */
    @POST("ws_UpdateGameResult.php")
    @Headers("Content-Type: application/json")
    Call<String> UpdateGameResult(@Body String jsonParams);

    @POST("ws_getStickers.php")
    @Headers("Content-Type: application/json")
    Call<StickersData> getStickers(@Body String jsonParams);

    /**
     * Coin changes go through this call as text. The caller learns the outcome only from the
     * returned string.
     */
    @POST("ws_handleCoins.php")
    @Headers("Content-Type: application/json")
    Call<String> updateCoins(@Body String jsonParams);

    @POST("ws_loadShop.php")
    @Headers("Content-Type: application/json")
    Call<ShopModel> loadShop(@Body String jsonParams);

    /**
     * Returns a full UserModel instead of a status string, so the caller gets the user's state
     * after the reward in one round trip.
     */
    @POST("ws_handleDailyReward.php")
    @Headers("Content-Type: application/json")
    Call<UserModel> handleDailyReward(@Body String jsonParams);

    @POST("ws_getShopPage.php")
    @Headers("Content-Type: application/json")
    Call<ShopModel> getShopPage(@Body String jsonParams);

    @POST("ws_handlePackages.php")
    @Headers("Content-Type: application/json")
    Call<String> updatePackage(@Body String jsonParams);

    /**
     * The same script also backs UpdateRecheckQuestion and getLastQuestion. The body's content
     * selects between reading a QuestionItem and sending an update that answers with a string.
     */
    @POST("ws_handleRecheckQuestion.php")
    @Headers("Content-Type: application/json")
    Call<QuestionItem> getRecheckQuestion(@Body String jsonParams);

    @POST("ws_handleRecheckQuestion.php")
    @Headers("Content-Type: application/json")
    Call<String> UpdateRecheckQuestion(@Body String jsonParams);

    @POST("ws_getFriendList.php")
    @Headers("Content-Type: application/json")
    Call<FriendModel> getFriendList(@Body String jsonParams);

    /**
     * Shares FriendModel with getFriendList and getPredictionsLeaderboard, so one model shape
     * serves all three lists.
     */
    @POST("ws_getLeaderBoard.php")
    @Headers("Content-Type: application/json")
    Call<FriendModel> getLearderList(@Body String jsonParams);

    @POST("ws_handleQuestionFactory.php")
    @Headers("Content-Type: application/json")
    Call<String> insertQuetions(@Body String jsonParams);

    @POST("ws_getMatchListData.php")
    @Headers("Content-Type: application/json")
    Call<MatchListModel> getMatchList(@Body String jsonParams);

    @POST("ws_getMatchData.php")
    @Headers("Content-Type: application/json")
    Call<MatchModel> getMatchData(@Body String jsonParams);

    @POST("ws_getQuestionData.php")
    @Headers("Content-Type: application/json")
    Call<QuestionModel> getQuestionData(@Body String jsonParams);

    /**
     * The body is converted to a boxed Long. Like any Retrofit body, it is null on a non-success
     * response, so callers must check before unboxing.
     */
    @POST("ws_getOnlineTime.php")
    @Headers("Content-Type: application/json")
    Call<Long> getOnlineTime(@Body String jsonParams);

    /**
     * The same script also backs updatePusheID. This variant reads the reply as a UserModel, the
     * other as a plain string.
     */
    @POST("ws_updtUser.php")
    @Headers("Content-Type: application/json")
    Call<UserModel> handleUser(@Body String jsonParams);

    @POST("ws_updtUser.php")
    @Headers("Content-Type: application/json")
    Call<String> updatePusheID(@Body String jsonParams);

    @POST("ws_handleMatchChat.php")
    @Headers("Content-Type: application/json")
    Call<MatchChatModel> handleMatchChat(@Body String jsonParams);

    @POST("ws_handleFriends.php")
    @Headers("Content-Type: application/json")
    Call<String> handleFriends(@Body String jsonParams);

    @POST("ws_handleInbox.php")
    @Headers("Content-Type: application/json")
    Call<String> handleInbox(@Body String jsonParams);

    @POST("ws_getAchievements.php")
    @Headers("Content-Type: application/json")
    Call<AchievementModel> getAchievement(@Body String jsonParams);

    @POST("ws_updateAchievements.php")
    @Headers("Content-Type: application/json")
    Call<String> UpdateAchievements(@Body String jsonParams);

    /**
     * The same script also backs handlePredictions. This variant parses the reply as a FriendModel
     * leaderboard.
     */
    @POST("ws_handlePredictions.php")
    @Headers("Content-Type: application/json")
    Call<FriendModel> getPredictionsLeaderboard(@Body String jsonParams);

    @POST("ws_handlePredictions.php")
    @Headers("Content-Type: application/json")
    Call<PredictionModel> handlePredictions(@Body String jsonParams);

    /**
     * The absolute URL overrides the base URL, so this call reaches a fixed routing host whatever
     * base the Retrofit instance was built with. It returns an AppAddressModel.
     */
    @POST("https://routing.example/server_handling/api/routing.php")
    @Headers("Content-Type: application/json")
    Call<AppAddressModel> getAddress(@Body String jsonParams);

    /**
     * This is the only GET and the only method without a JSON body. Retrofit URL-encodes the
     * argument into the path, so "com.a.b" requests ".../JSON/com.a.b.json" on an absolute host.
     */
    @GET("https://config.example/JSON/{packagename}.json")
    Call<AppSettings> getAppSettingsFromPackage(@Path("packagename") String packagename);

    @POST("ws_handleRewardCode.php")
    @Headers("Content-Type: application/json")
    Call<RewardCodeModel> handleRewardCode(@Body String jsonParams);

    @POST("ws_handleCheats.php")
    @Headers("Content-Type: application/json")
    Call<String> handleCheats(@Body String jsonParams);

    @POST("ws_getSettings.php")
    @Headers("Content-Type: application/json")
    Call<SettingsModel> getSettings(@Body String jsonParams);

    @POST("ws_getGameRewards.php")
    @Headers("Content-Type: application/json")
    Call<GameRewardModel> getGameRewards(@Body String jsonParams);

    @POST("ws_getGameTypes.php")
    @Headers("Content-Type: application/json")
    Call<GameTypeModel> getGameTypes(@Body String jsonParams);

    /**
     * This call uses the same script as getUsers but is parsed into a UserSearchModel, so the body
     * has to produce a search-shaped reply.
     */
    @POST("ws_getUserInfo.php")
    @Headers("Content-Type: application/json")
    Call<UserSearchModel> searchFriendList(@Body String jsonParams);

    /**
     * The same script also backs getTournamentData. The list and single-tournament replies are
     * told apart only by the request JSON.
     */
    @POST("ws_handleTournaments.php")
    @Headers("Content-Type: application/json")
    Call<TournamentListModel> getTournamentList(@Body String jsonParams);

    @POST("ws_handleTournaments.php")
    @Headers("Content-Type: application/json")
    Call<TournamentModel> getTournamentData(@Body String jsonParams);

    @POST("ws_getTuterial.php")
    @Headers("Content-Type: application/json")
    Call<TuterialModel> getTuterial(@Body String jsonParams);

    /**
     * ws_handleClan.php backs sixteen methods, from searchClanList to getUserClanWarData. Each one
     * must send a body that makes the server return the shape its declared type expects, or
     * conversion fails.
     */
    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<ClanSearchModel> searchClanList(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<ClanChatModel> getClanChat(@Body String jsonParams);

    /**
     * The clan actions that only change state (join, chat update, leave, create, invite, war join,
     * war job, reward claim) all read a string reply.
     */
    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> joinClan(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> updtClanChat(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> leaveClan(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> createCaln(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> sendInventation(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<ClanModel> handleClan(@Body String jsonParams);

    /**
     * Both startWar and getWarData parse into ClanWarModel, so starting a war and reading one give
     * the caller the same structure.
     */
    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<ClanWarModel> startWar(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> joinWar(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> warJob(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<ClanLogoModel> getClanLogos(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<String> claimReward(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<ClanWarModel> getWarData(@Body String jsonParams);

    /**
     * Reuses QuestionModel, the same type as getQuestionData, so war questions and normal match
     * questions share one model.
     */
    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<QuestionModel> getWarQuestion(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<GameSummeryModel> getWarSummery(@Body String jsonParams);

    @POST("ws_handleClan.php")
    @Headers("Content-Type: application/json")
    Call<ClanWarInfoModel> getUserClanWarData(@Body String jsonParams);

    /**
     * The same script also backs getNews. Updates return text, and reads return a MessageModel.
     */
    @POST("ws_HandleMessages.php")
    @Headers("Content-Type: application/json")
    Call<String> UpdateMessages(@Body String jsonParams);

    @POST("ws_HandleMessages.php")
    @Headers("Content-Type: application/json")
    Call<MessageModel> getNews(@Body String jsonParams);

    /**
     * Purchase verification goes through the server, and the result comes back as a
     * PurchaseResponseModel instead of raw text.
     */
    @POST("ws_VerifyPurchese.php")
    @Headers("Content-Type: application/json")
    Call<PurchaseResponseModel> verifyPurchase(@Body String jsonParams);

    /**
     * The same script as insertQuetions. Insertion replies with a string, while this call lists
     * the user's questions as a QuestionModel.
     */
    @POST("ws_handleQuestionFactory.php")
    @Headers("Content-Type: application/json")
    Call<QuestionModel> getUserQuetionsList(@Body String jsonParams);

    @POST("ws_setExtraGames.php")
    @Headers("Content-Type: application/json")
    Call<String> setExtraGames(@Body String jsonParams);

    /**
     * The same script also backs getStartChallenge. The list comes back as ChallangeModel, and the
     * start request returns a plain string.
     */
    @POST("ws_getChallengeData.php")
    @Headers("Content-Type: application/json")
    Call<ChallangeModel> getChallengeList(@Body String jsonParams);

    @POST("ws_getChallengeData.php")
    @Headers("Content-Type: application/json")
    Call<String> getStartChallenge(@Body String jsonParams);

    /**
     * Challenge questions use their own script but share QuestionModel with the match and war
     * question calls.
     */
    @POST("ws_handleChallengeQuestion.php")
    @Headers("Content-Type: application/json")
    Call<QuestionModel> getChallengeQuestion(@Body String jsonParams);

    /**
     * This is the third method on ws_handleRecheckQuestion.php. Like getRecheckQuestion, it
     * expects a single QuestionItem.
     */
    @POST("ws_handleRecheckQuestion.php")
    @Headers("Content-Type: application/json")
    Call<QuestionItem> getLastQuestion(@Body String jsonParams);

}
