package jp.landetor.paymentrewards;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher = 2131230909;

    public static int ic_launcher_v2 = 2131230910;

    public static int logo_akachan_honpo = 2131230922;

    public static int logo_bamiyan = 2131230923;

    public static int logo_cafe_de_crie = 2131230924;

    public static int logo_cocos = 2131230925;

    public static int logo_doutor = 2131230926;

    public static int logo_excelsior = 2131230927;

    public static int logo_familymart = 2131230928;

    public static int logo_freshness = 2131230929;

    public static int logo_gusto = 2131230930;

    public static int logo_hamazushi = 2131230931;

    public static int logo_hanamasa = 2131230932;

    public static int logo_japan_meat = 2131230933;

    public static int logo_jonathan = 2131230934;

    public static int logo_kappa_sushi = 2131230935;

    public static int logo_kfc = 2131230936;

    public static int logo_lawson = 2131230937;

    public static int logo_matsunoya = 2131230938;

    public static int logo_matsuya = 2131230939;

    public static int logo_mcdonalds = 2131230940;

    public static int logo_ministop = 2131230941;

    public static int logo_mos_burger = 2131230942;

    public static int logo_ok = 2131230943;

    public static int logo_ozeki = 2131230944;

    public static int logo_poplar = 2131230945;

    public static int logo_saizeriya = 2131230946;

    public static int logo_seicomart = 2131230947;

    public static int logo_seven_eleven = 2131230948;

    public static int logo_shabuyo = 2131230949;

    public static int logo_sukiya = 2131230950;

    public static int logo_sushiro = 2131230951;

    public static int logo_tobu_store = 2131230952;

    public static int logo_tokyu_store = 2131230953;

    public static int logo_ueshima = 2131230954;

    public static int logo_yoshinoya = 2131230955;

    public static int logo_zetteria = 2131230956;

    private drawable() {}
  }

  public static final class string {
    public static int app_name = 2131951649;

    private string() {}
  }

  public static final class style {
    public static int Theme_PaymentRewardsNavigator = 2132017815;

    private style() {}
  }
}
