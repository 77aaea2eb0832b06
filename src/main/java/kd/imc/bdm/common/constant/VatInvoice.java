/*
 * Holds the string keys of the VAT invoice form's fields and, in nested classes, the short string
 * codes that several of those fields store. The class extends BaseInvoiceConstant, so callers can
 * reach these keys and the inherited ones through one type, and Item does the same for detail-row
 * keys. Nothing here has state or methods: every member is a public static final String. Callers
 * read a field by one of these keys and compare the value with equals against the matching code
 * group.
 */
package kd.imc.bdm.common.constant;

public class VatInvoice extends BaseInvoiceConstant {
	
	/**
	 * 增值税发票模板ID
	 */
	public static final String FORM_ID = "sim_vatinvoice";
	
	/**
	 * 扣除项
	 */
	public static final String DEDUC_ITEM = "deductions";
	
	/**
	 * 货物信息
	 */
	public static final String ITEMS = "items";
	
	/**
	 * 运输发票列表和价税合计
	 */
	public static final String FREIGHTS_ITEM = "freights";
	
	/**
	 * 组织ID
	 */
	public static final String ORG_ID = "orgid";
	
	/**
	 * 发票格式
	 */
	public static final String INVOICE_COPY = "invoicecopy";
	
	/**
	 * 征税方式
	 */
	public static final String TAXEDTYPE = "taxedtype";
	
	/**
	 * 唯一终端号码
	 */
	public static final String TERMINALNO = "terminalno";
	
	/**
	 * 补开标识
	 */
	public static final String RE_ISSUE_STATUS = "reissuestatus";
	
	/**
	 * 原蓝票开票单号
	 */
	public static final String RE_ORDER_NO = "reorderno";

	/**
	 * 记票状态
	 */
	public static final String ISSUE_BILL_STATUS = "issuebillstatus";
	/**
	 * 冲红原因
	 */
	public static final String REDREASON = "redreason";
	
	public static final String OPERATOR = "operator";

	/**
	 * 智云上传状态
	 */
	public static final String UPLOAD_ISMC_STATUS = "uploadismcstatus";

	/**
	 * 合并标识
	 */
	public static final String MERGE_LABLE = "mergelable";

	/**
	 * 勾稽状态
	 */
	public static final String CONTRAST_STATUS = "contraststatus";

	/**
	 * 购方类型
	 */
	public static final String BUYER_TYPE = "buyertype";

	/**
	 * 剩余可冲红金额
	 */
	public static final String REMAIN_RED_AMOUNT = "remainredamount";

	/**
	 * 剩余可红冲税额
	 */
	public static final String CAN_RED_TAXAMOUNT = "canredtaxamount";

	public static final String HSBZ = "hsbz";

	public static final String SKM = "skm";

	/**
	 * 发票来源
	 */
	public static final String SYSTEM_SOURCE = "systemsource";
	/**
	 * 作废原因
	 */
	public static final String ABOLISHREASON = "abolishreason";
	public static final String PRINT_FLAG = "printflag";
	public static final String DOWNLOAD_FLAG = "downloadflag";

	/**
	 *  电子发票同步卡包状态
	 */
	public static final String  CARDBAGSTATUS="cardbagstatus";

	/**
	 * 电子发票的收票地址电话一行
	 */
	public static final String INV_RECIVE_ADDR_PHONE = "invreciveaddrphne";

	/**
	 * 单据状态 区分暂存与保存
	 */
	public static final String BILLSTATUS = "billstatus";

	/**
	 * 申请人 用来区分自己开具的
	 */
	public static final String APPLICANT = "applicant";
	/**
	 * 购方属性 个人还是企业
	 */
	public static final String BUYERPROPERTY = "buyerproperty";
	/**
	 * 携带计算好的开票日期，没有暂时使用
	 */
	public static final String BILLDATE = "billdate";
	/**
	 * 空白，批量开票使用，合同批量使用
	 */
	public static final String BATCHBELONG = "batchbelong";
	/**
	 * 申请开票2.0 状态
	 */
	public static final String ISSUESTATUS = "issuestatus";
	/**
	 * 拆分自动开票后续拆分的
	 */
	public static final String SPLITORDER = "splitorder";

	/**
	 * 消息重发次数
	 */
	public static final String MSGRESENDNUM = "msgresendnum";

	/**
	 * 开票回写状态
	 */
	public static final String ISSUEWRITEBACKSTATUS = "issuewritebackstatus";
	/**
	 * 开票回写失败原因
	 */
	public static final String ISSUEWRITEBACKREASON = "issuewritebackreason";
	/**
	 * 作废回写状态
	 */
	public static final String ABOLISHWRITEBACKSTATUS = "abolishwritebackstatus";

	/**
	 * 征纳关系组织
	 */
	public static final String TAX_ORG="taxorg";

	/**
	 * 是否电子纸票
	 */
	public static final String IS_ELE_PAPER="iselepaper";

	/**
	 * 占用状态
	 */
	public static final String OCCUPY_STATUS="occupystatus";
	/**
	 * xml文件地址
	 */
	public static final String XML_FILE_URL = "xmlfileurl";

	/**
	 * pdf文件地址
	 */
	public static final String PDF_FILE_URL = "pdffileurl";

	/**
	 * 项目编号
	 */
	public static final String GOV_ORDER_NO = "govorderno";

	/**
	 * 过路费卡票类型 1：客车 2：货车
	 */
	public static final String CARDTYPE = "cardtype";

	/**
	 * 是否显示销方银行
	 */
	public static final String SHOWSALERBANK = "showsalerbank";

	/**
	 * 是否显示购方银行
	 */
	public static final String SHOWBUYERBANK = "showbuyerbank";

	/**
	 * 开票人
	 */
	public static final String INVOICINGOPERATOR = "invoicingoperator";

	/**
	 * 数据哈希值
	 */
	public static final String DATAHASH = "datahash";

	/**
	 * Codes stored in the REDREASON field, from "1" to "4"; no code here uses "0".
	 */
	public static class RedReasonEnum {
		public static final String SALES_RETURN = "1";
		public static final String INVOICE_ERR = "2";
		public static final String SERVICE_CUT = "3";
		public static final String SALES_DISCOUNTS = "4";
	}

	/**
	 * 开票申请审批状态
	 */
	public static class IssueApprovalStatusEnum {
		// 暂存
		public static final String TEMP_SAVE = "A";
		// 提交中
		public static final String COMMIT_ING = "B";
		// 审批通过
		public static final String APPROVAL_OK = "C";
		// 未申请过
		public static final String NONE = "D";

	}

	/**
	 * 智云上传状态
	 */
	public static class UploadISMCStatusEnum {
		/**
		 * Values for the UPLOAD_ISMC_STATUS field; "2" marks a record for which no upload is
		 * needed, not a third upload state.
		 */
		public static final String un_upload = "0";
		public static final String uploaded = "1";
		public static final String no_need = "2";
	}

	public static class MergeLabel {
		public static final String NUM_ONE = "1";
		public static final String NUM_TWO = "2";
	}

	/**
	 * 勾稽状态
	 */
	public static class ContrastStatusEnum {
		/**
		 * MATCH is the two-character string "10". Compare values whole with equals, because a
		 * check on the first character alone would treat it as SUCCESS.
		 */
		public static final String FAIL = "0";
		public static final String SUCCESS = "1";
		public static final String MATCH = "10";
	}

	/**
	 * Despite the class name, the trailing comments show these codes record how an invoice record
	 * came in, such as single issue, import, sync or scan. Codes from "10" up are two characters
	 * long, so string sorting puts "10" before "2".
	 */
	public static class BuyerTypeEnum {
		public static final String SINGLE = "0";//单张开票
		public static final String BATCH_IMPORT = "1";//批量导入
		public static final String DATA_SYNC = "2";//数据同步API
		public static final String INTERFACE_SYNC = "3";//电子发票（服务平台）接口同步
		public static final String BILL_SPLIT = "4";//断号重开
		public static final String BATCH_INVALID = "5";//批量作废
		public static final String NULL_INVALID = "6";//空白作废
		public static final String SCAN_INVOICE = "7";//扫描发票
		public static final String EXCEL_IMPORT = "8";//批量上传-电子发票
		public static final String INCOME_DOWNLOAD = "9";//进项批量导入
		public static final String AWS_SYCN = "10";//AWS同步
		public static final String USER_ADD_INFO_CODE = "11";//用户新增客户
		public static final String GIFT_RECEIPT = "12";//用户通过导入点菜单生成礼品单
		public static final String EIM = "13";//EIM同步发票
	}
	/**
	 * Values for BUYERPROPERTY. "2" covers a buyer with a name but an empty identification number,
	 * which is kept apart from a personal buyer, "1".
	 */
	public static class BuyerPropertyEnum {
		public static final String ENTERPRISE = "0";//企业
		public static final String PERSONAL = "1";//个人（无识别号）
		public static final String NOT_ENT_PER = "2";//非企业 非个人（有名称 识别号为空）
	}
	/**
	 * Two-state values for the OCCUPY_STATUS field: "0" means free and "1" means occupied.
	 */
	public static class OccupyStatusEnum {
		public static final String UN_OCCUPY = "0";
		public static final String OCCUPY = "1";
	}
	public static class WriteBackStatus{

		/**
		 * 未回写
		 */
		public final static String UN_WB = "0";
		/**
		 * 回写成功
		 */
		public final static String WB_SUCCESS = "1";
		/**
		 * 废票未回写
		 */
		public final static String ABOLISH_UN_WB = "2";
		/**
		 * This code has the same value "0" as UN_WB, so a stored "0" cannot tell the two apart by
		 * value alone.
		 */
		public final static String ABOLISH_UN_WB_HISTORY = "0";
		/**
		 * 回写失败
		 */
		public final static String WB_FAIL = "-1";
	}
	/**
	 * Codes for CARDBAGSTATUS. "Not synced" is "-1" rather than "0", so an empty or "0" value
	 * matches neither constant.
	 */
	public static class CardBagStatusEnum{
		/**
		 * 卡包-未同步
		 */
		public final static String UN_SYNC = "-1";
		/**
		 * 卡包-已同步
		 */
		public final static String SYNC = "1";
	}
	
	/**
	 * Adds detail-row keys to those inherited from BaseInvoiceConstant.Item. The per-row remaining
	 * red amount, tax and quantity keys are the row-level counterparts of REMAIN_RED_AMOUNT and
	 * CAN_RED_TAXAMOUNT on the header.
	 */
	public static class Item extends BaseInvoiceConstant.Item{
		public final static String ZXBM = "zxbm";// 税收分类编码
		public final static String  DISCOUNTAMOUNT = "discountamount";
		public final static String DISCOUNTRATE = "discountrate";//票面折扣率
		// 用于关联发票明细对应的消息主键； 先开发票再拆分，用于处理此场景
		public final static String BILLSOURCEID = "billsourceid";//业务系统来源发票明细单据分录内码
		/**
		 * Per its comment, this key holds the entry id of the row on the original invoice, which
		 * links a row back to the row it came from.
		 */
		public final static String ORIGINALINVOICEITEMID = "originalinvoiceitemid";//原发票明细单据分录内码
		public final static String ITEMREMAINREDAMOUNT = "itemremainredamount";//明细剩余可冲红金额
		public final static String ITEMREMAINREDTAX = "itemremainredtax";//明细剩余可冲红税额
		public final static String VEHPLATE = "vehplate";//车牌号
		public final static String STARTDATE = "startdate";//开始日期
		public final static String ENDDATE = "enddate";//结束日期
		// 明细剩余可红冲数量，用于负数发票
		public final static String ITEMREMAINREDNUM = "itemremainrednum";
	}
	
	/**
	 * Direction of an invoice: "0" for blue and "1" for red.
	 */
	public static class BlueOrRed {
		public static final String BLUE_INVOICE = "0";
		public static final String RED_INVOICE = "1";
	}
	
	/**
	 * Only ITEM_ROW uses "0". A test for an ordinary goods row is therefore equals("0"), and "1"
	 * and "2" mark the two deduction row kinds named here.
	 */
	public static class ItemRowType {
		public static final String ITEM_ROW = "0";
		public static final String DEDUCATING_ROW = "1";
		public static final String DEDUCATED_ROW = "2";
	}
	
	public static class InventoryMark {
		public static final String NO = "0";
		public static final String YES = "1";
	}
	
	/**
	 * Flag values for the IS_ELE_PAPER field, using the same "0"/"1" pair as InventoryMark.
	 */
	public static class IsElePaper {
		public static final String NO = "0";
		public static final String YES = "1";
	}

	/**
	 * These flags use the letters "N"/"Y", unlike the "0"/"1" flags above, so the two flag styles
	 * can't be swapped.
	 */
	public static class RemarkBankEnum {
		public static final String NO = "N";
		public static final String YES = "Y";
	}
}
