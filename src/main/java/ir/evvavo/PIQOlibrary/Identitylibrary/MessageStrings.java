/*
 * Keeps fixed Persian user-facing texts, from input prompts and button labels to password rules
 * and server error reasons, as static, non-final string fields numbered message01 to message36;
 * message05 is the only public one, and the rest are visible to this package and subclasses.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

/**
 * <h1>Message Strings</h1>
 *This class contains standard messages in Persian.
 */
public class MessageStrings {

    /**
     * The first fields are interface texts: message01 asks for the phone number and message02 is
     * the send label, while later ones describe failures.
     */
    protected static String message01= "لطفا شماره تلفن خود را وارد کنید.";
    protected static String message02= "ارسال";
    protected static String message03= "اشکال در شماره وارد شده، لطفاً مجدد سعی کنید";
    protected static String message04= "ایمیل وارد شده معتبر نیست، لطفاً مجدد سعی کنید";
    public static String message05= "در حال به\u200cروزرسانی اطلاعات";
    protected static String message06= "بستن";
    protected static String message07= "شماره را اشتباه وارد کردید؟";
    protected static String message08= "ایمیل یا رمزعبور وارد شده صحیح نیست.";
    protected static String message09= "کد فعال سازی اشتباه است.";
    /**
     * Both message10 and message13 state the six-character password minimum, so a change to that
     * rule needs both edited.
     */
    protected static String message10= "رمزعبور وارد شده باید حداقل ۶ حرف یا عدد داشته باشد.";
    protected static String message11= "رمزعبور وارد شده و تکرار آن مشابه نیستند.";
    protected static String message12= "رمزعبور وارد شده باید شامل حروف و عدد باشد.";
    protected static String message13= "رمزعبور وارد شده کمتر از ۶ کارکتر است.";
    protected static String message14= "تعداد دفعات تلاش ناموفق برای ورود از حد مجاز بیشتر است. لطفا قبل از تلاش مجدد ۱۰ دقیقه شکیبایی کنید.";
    protected static String message15= "مشکل در ارتباط با سرور لطفا بعدا تلاش کنید.";
    protected static String message16= "کد اعتبارسنجی صحیح نیست.";
    protected static String message17= "ترکیب نام کاربری و رمز عبور اشتباه است. لطفا مجددا تلاش کنید.";
    protected static String message18= "اپلیکیشن صحیح نیست.";
    protected static String message19= "لینک ارسال\u200cشده برای بازنشانی کلمه عبور شما منقضی شده است. ";
    protected static String message20= "";
    /**
     * Same text as message14, so editing one leaves the other unchanged.
     */
    protected static String message21= "تعداد دفعات تلاش ناموفق برای ورود از حد مجاز بیشتر است. لطفا قبل از تلاش مجدد ۱۰ دقیقه شکیبایی کنید.";
    protected static String message22= "ورودی صحیح نیست.";
    protected static String message23= "درخواست صحیح نیست.";
    /**
     * Differs from message22 and message32 only by a trailing space, so exact string comparison
     * between them fails.
     */
    protected static String message24= "ورودی صحیح نیست. ";
    protected static String message25= "توکن معتبر نیست.";
    protected static String message26= "درخواست صحیح نیست.";
    protected static String message27= "درس IP صحیح نیست.";
    protected static String message28= "خطای سامانه";
    protected static String message29= "تعداد درخواست\u200cها بیشتر از حد مجاز است";
    protected static String message30= "کاربر مورد نظر پیدا نشد";
    protected static String message31= "شماره\u200cتلفن وارد\u200cشده صحیح نیست.";
    protected static String message32= "ورودی صحیح نیست.";
    protected static String message33= "اطلاعات سیم\u200cکارت صحیح نیست.";
    protected static String message34= "اطلاعات سیم\u200cکارت در سامانه وجود دارد.";
    protected static String message35= "خطای سامانه. لطفا با مدیر سیستم تماس بگیرید.";
    protected static String message36= "مبدا درخواست صحیح نیست.";

}
