// Stub server: the coupon API (retailers, coupon campaigns, redemption tokens) working from stubs/data/coupons.json.
package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Coupons {
    private static final String IMAGES = "http://coupons.wigroup.example/images/";
    private static final String SUCCESS = "-1";
    private static final String BAD_CREDENTIALS = "1";
    private static final String BAD_REQUEST = "2";

    private final List<Object> credentials;
    private final List<Object> retailers;
    private final List<Object> campaigns;
    private final long tokenValidDays;

    // State kept in memory: the tokens issued to each user reference, with the campaigns they redeem.
    private final Map<String, List<Map<String, Object>>> tokens = new HashMap<>();
    private long nextWiCode;

    Coupons(File dataDir) throws IOException {
        Map<String, Object> data = Json.obj(StubServer.readJson(new File(dataDir, "coupons.json")));
        credentials = Json.list(data.get("credentials"));
        retailers = Json.list(data.get("retailers"));
        campaigns = Json.list(data.get("campaigns"));
        nextWiCode = Json.num(data.get("firstWiCode"));
        tokenValidDays = Json.num(data.get("tokenValidDays"));
    }

    Reply handle(Req req) {
        String p = req.path;
        boolean token = p.startsWith("/users/") && p.endsWith("/token") && p.length() > "/users//token".length();
        if (!p.equals("/retailers") && !p.equals("/couponcampaigns") && !token) {
            return null;
        }
        if (!authorised(req.header("Authorization"))) {
            return answer(401, BAD_CREDENTIALS, "Invalid API credentials");
        }
        if (token) {
            if (!req.method.equals("POST")) {
                return Reply.badMethod();
            }
            return redeem(p.substring("/users/".length(), p.length() - "/token".length()), req);
        }
        if (!req.method.equals("GET")) {
            return Reply.badMethod();
        }
        return p.equals("/retailers") ? retailers() : campaigns(req.query.get("retailerId"), req.header("userRef"));
    }

    // GET retailers
    private Reply retailers() {
        List<Object> list = new ArrayList<>();
        for (Object o : retailers) {
            Map<String, Object> r = Json.obj(o);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", r.get("id"));
            out.put("name", r.get("name"));
            out.put("logoUrl", IMAGES + "retailers/" + r.get("id") + ".png");
            list.add(out);
        }
        Map<String, Object> m = body(SUCCESS, "Success");
        m.put("paging", paging(list.size()));
        m.put("retailers", list);
        return Reply.json(200, m);
    }

    // GET couponcampaigns?retailerId= (header userRef optional): that retailer's campaigns the user has not yet redeemed.
    private Reply campaigns(String retailerParam, String userRef) {
        Long retailerId = Json.num(retailerParam);
        if (retailerId == null || retailer(retailerId) == null) {
            return answer(400, BAD_REQUEST, "Unknown retailerId");
        }
        Set<Long> done = redeemed(userRef);
        List<Object> list = new ArrayList<>();
        for (Object o : campaigns) {
            Map<String, Object> c = Json.obj(o);
            if (retailerId.equals(Json.num(c.get("retailerId"))) && !done.contains(Json.num(c.get("id")))) {
                list.add(campaign(c));
            }
        }
        Map<String, Object> m = body(SUCCESS, "Success");
        m.put("paging", paging(list.size()));
        m.put("couponCampaigns", list);
        return Reply.json(200, m);
    }

    // POST users/{userRef}/token {couponCampaignIds: [..] or ["-1"] for all, campaignType: "COUPON"}: a new wiCode for those campaigns.
    private Reply redeem(String userRef, Req req) {
        Map<String, Object> body = Json.obj(req.json());
        List<Object> ids = body == null ? null : Json.list(body.get("couponCampaignIds"));
        if (ids == null || !"COUPON".equals(body.get("campaignType"))) {
            return answer(400, BAD_REQUEST, "couponCampaignIds and campaignType COUPON are needed");
        }
        Set<Long> done = redeemed(userRef);
        Set<Long> chosen = new LinkedHashSet<>();
        for (Object o : ids) {
            Long id = Json.num(o);
            if (id != null && id == -1) {
                for (Object c : campaigns) {
                    Long all = Json.num(Json.obj(c).get("id"));
                    if (!done.contains(all)) {
                        chosen.add(all);
                    }
                }
            } else if (id == null || campaign(id) == null) {
                return answer(400, BAD_REQUEST, "Unknown coupon campaign " + o);
            } else if (done.contains(id)) {
                return answer(400, BAD_REQUEST, "Coupon campaign " + id + " already redeemed");
            } else {
                chosen.add(id);
            }
        }
        if (chosen.isEmpty()) {
            return answer(400, BAD_REQUEST, "No coupon campaigns to redeem");
        }
        String wiCode = String.valueOf(nextWiCode++);
        LocalDateTime now = LocalDateTime.now();
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("userRef", userRef);
        token.put("campaignType", "COUPON");
        token.put("wiCode", wiCode);
        token.put("wiQr", wiCode);
        token.put("couponCampaignIds", new ArrayList<Object>(chosen));
        token.put("createDate", now.format(StubServer.TIME));
        token.put("validTillDate", now.plusDays(tokenValidDays).format(StubServer.TIME));
        token.put("lastModifiedDate", now.format(StubServer.TIME));
        token.put("stateId", "ACTIVE");
        tokens.computeIfAbsent(userRef, k -> new ArrayList<>()).add(token);
        Map<String, Object> m = body(SUCCESS, "Success");
        m.put("token", token);
        return Reply.json(200, m);
    }

    /** The campaigns that the tokens of userRef hold. */
    private Set<Long> redeemed(String userRef) {
        Set<Long> done = new LinkedHashSet<>();
        for (Map<String, Object> token : tokens.getOrDefault(userRef, List.of())) {
            for (Object id : Json.list(token.get("couponCampaignIds"))) {
                done.add(Json.num(id));
            }
        }
        return done;
    }

    private boolean authorised(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        for (Object o : credentials) {
            Map<String, Object> c = Json.obj(o);
            if (pair.equals(c.get("user") + ":" + c.get("password"))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> retailer(long id) {
        for (Object o : retailers) {
            if (Json.num(Json.obj(o).get("id")) == id) {
                return Json.obj(o);
            }
        }
        return null;
    }

    private Map<String, Object> campaign(long id) {
        for (Object o : campaigns) {
            if (Json.num(Json.obj(o).get("id")) == id) {
                return Json.obj(o);
            }
        }
        return null;
    }

    private static Map<String, Object> campaign(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", c.get("id"));
        out.put("retailerId", c.get("retailerId"));
        out.put("name", c.get("name"));
        out.put("imageUrl", IMAGES + "coupons/" + c.get("id") + ".png");
        out.put("termsAndConditions", c.get("termsAndConditions"));
        out.put("issueToDate", StubServer.resolveDates(c.get("issueToDate")));
        out.put("maxRedemptionRuleAmount", c.get("maxRedemptionRuleAmount"));
        return out;
    }

    private static Map<String, Object> paging(int n) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("pageSize", n);
        p.put("pageOffset", 0);
        p.put("numItemsOnPage", n);
        p.put("numItemsInTotal", n);
        p.put("numPages", 1);
        return p;
    }

    private static Map<String, Object> body(String code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responseCode", code);
        m.put("responseDesc", desc);
        return m;
    }

    private static Reply answer(int status, String code, String desc) {
        return Reply.json(status, body(code, desc));
    }
}
