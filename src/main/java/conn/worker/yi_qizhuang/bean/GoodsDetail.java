package conn.worker.yi_qizhuang.bean;

/**
 * A mart goods item (GOODS_DETAIL answer is an array of these). multiNorm "Y" means several
 * specifications, so a price range.
 */
public class GoodsDetail {

    private String goodsName;
    private String goodsImgOssUrl;
    private String merchantName;
    /**
     * "Y" means several specifications, so min and max retail price form a range.
     */
    private String multiNorm;
    /**
     * Prices stay as the strings sent by the server; parse them before doing arithmetic.
     */
    private String minRetailPrice;
    private String maxRetailPrice;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImgOssUrl() {
        return goodsImgOssUrl;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMultiNorm() {
        return multiNorm;
    }

    public String getMinRetailPrice() {
        return minRetailPrice;
    }

    public String getMaxRetailPrice() {
        return maxRetailPrice;
    }
}
