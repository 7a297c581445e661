package server;

import static server.BackendServer.fail;
import static server.BackendServer.file;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's store side (part of BackendServer), over stubs/server/store.json: short
 * links and where they lead, the stores' products, and each store's ways to be paid with its own
 * pay code image; an order (a task's toPay) is paid face to face, or gets a WeChat pay code.
 */
class StoreRoutes {

    public static final Path SEED = Paths.get("stubs", "server", "store.json");
    private static final String SHORT_HOST = "https://s.venus.example/";

    private final TaskRoutes tasks;
    private final WeChatPay weChatPay = new WeChatPay();
    private final JsonArray shortLinks;
    private final JsonArray products;
    private final JsonArray paymentConfigs;

    /** Loads the seed; each store's pay code is kept with the other attachments. */
    StoreRoutes(TaskRoutes tasks, AttachmentRoutes attachments) throws IOException {
        this.tasks = tasks;
        JsonObject seed = BackendServer.seed(SEED);
        shortLinks = seed.getAsJsonArray("shortLinks");
        products = seed.getAsJsonArray("products");
        paymentConfigs = seed.getAsJsonArray("paymentConfigs");
        for (JsonElement config : paymentConfigs) {
            JsonObject c = config.getAsJsonObject();
            if (c.has("payCode")) {
                attachments.seed(str(c, "storeId"), c.remove("payCode").getAsJsonObject());
            }
        }
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put("/tools/shorturl/getLongUrl.do", this::getLongUrl);
        routes.put("/tools/shorturl/getShortUrl.do", this::getShortUrl);
        routes.put("/product/wap/product/wapProductQuery/fetchProductDetailByprodUniqueId.do", this::fetchProductDetail);
        routes.put("/payment/mobile/config/paymentConfigQuery/listConfigsByStore.do", this::listConfigsByStore);
        routes.put("/order/mobile/order/orderMgmt/doOfflinePay.do", this::doOfflinePay);
        routes.put("/payment/mobile/pay/unifiedPayment/doGenPaymentQrCode.do", this::doGenPaymentQrCode);
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (!value.isEmpty() && value.equals(str(row.getAsJsonObject(), key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The long URL of a short link, given whole, without its scheme, or as its code. */
    private JsonObject getLongUrl(JsonObject data) {
        String shortUrl = str(data, "shortUrl");
        JsonObject link = find(shortLinks, "code", shortUrl.substring(shortUrl.lastIndexOf('/') + 1));
        return link == null ? fail("短链接不存在") : ok(str(link, "longUrl"));
    }

    /** The short link of a long URL: the one it has, or a new one. */
    private JsonObject getShortUrl(JsonObject data) {
        String longUrl = str(data, "longUrl");
        if (longUrl.isEmpty()) {
            return fail("链接不能为空");
        }
        JsonObject link = find(shortLinks, "longUrl", longUrl);
        if (link == null) {
            link = new JsonObject();
            link.addProperty("code", "s" + (shortLinks.size() + 1));
            link.addProperty("longUrl", longUrl);
            shortLinks.add(link);
        }
        return ok(SHORT_HOST + str(link, "code"));
    }

    private JsonObject fetchProductDetail(JsonObject data) {
        JsonObject product = find(products, "dataId", str(data, "productUniqueId"));
        if (product == null || !str(product, "clientId").equals(str(data, "clientId"))) {
            return fail("商品不存在");
        }
        return ok(product);
    }

    /** The store's ways to be paid for that use, their config types joined by commas. */
    private List<String> configTypes(String storeId, String useWay) {
        List<String> types = new ArrayList<>();
        for (JsonElement config : paymentConfigs) {
            JsonObject c = config.getAsJsonObject();
            if (str(c, "storeId").equals(storeId) && (useWay.isEmpty() || str(c, "useWay").equals(useWay))) {
                for (JsonElement type : c.getAsJsonArray("configTypes")) {
                    types.add(type.getAsString());
                }
            }
        }
        return types;
    }

    private JsonObject listConfigsByStore(JsonObject data) {
        return ok(String.join(",", configTypes(str(data, "storeId"), str(data, "useWay"))));
    }

    /** The order (the task's toPay) is paid face to face: the amount taken and who took it are kept. */
    private JsonObject doOfflinePay(JsonObject data) {
        JsonObject order = tasks.toPay(str(data, "orderId"));
        if (order == null) {
            return fail("订单不存在");
        }
        if (order.has("paidDate")) {
            return fail("订单已支付");
        }
        order.addProperty("payWay", "FTF_Payment");
        order.addProperty("totalActualPrice", Double.parseDouble(str(data, "totalActualPrice")));
        order.add("payeeId", data.get("userId"));
        order.addProperty("paidDate", now());
        return ok(null);
    }

    /** The pay code image WeChat Pay gives for the order (targetId, its outTradeNo) and amount. */
    private JsonObject doGenPaymentQrCode(JsonObject data) {
        if (!configTypes(str(data, "storeId"), "").contains(str(data, "configType"))) {
            return fail("店铺未开通该收款方式");
        }
        String outTradeNo = str(data, "targetId");
        // fetchToPayInfo names the order "PAY" + its task's id.
        JsonObject order = tasks.toPay(outTradeNo.replaceFirst("^PAY", ""));
        if (order == null || order.has("paidDate")) {
            return fail(order == null ? "订单不存在" : "订单已支付");
        }
        return file(weChatPay.payCode(outTradeNo, Double.parseDouble(str(data, "paymentAmount")), str(data, "description")));
    }
}
