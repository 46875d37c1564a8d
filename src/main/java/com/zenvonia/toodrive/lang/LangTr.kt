package com.zenvonia.toodrive.lang

/**
 * Turkcha lug'at: kalit = o'zbekcha UI satri yoki ro'yxat yorlig'i (Benzin va hok.),
 * qiymat = turkcha.
 */
val LANG_TR: Map<String, String> = mapOf(
    // Yoqilg'i / batareya turlari
    "Benzin" to "Benzin",
    "Dizel" to "Dizel",
    "Propan" to "LPG",
    "Metan" to "CNG",
    "Elektr" to "Elektrik",
    "Vodorod" to "Hidrojen",

    // Ekran matnlari
    "Bu ilovani shu oynada ochish uchun yordamchi ulanmagan.\nSozlamalar → Telefon ilovalari bo'limiga qarang." to
        "Bu uygulamayı bu pencerede açmak için yardımcı bağlı değil.\nAyarlar → Telefon uygulamaları bölümüne bakın.",
    "Ilova boshqa ekranda ko'rsatilmoqda.\nShu yerda ko'rish uchun bosing." to
        "Uygulama başka bir ekranda gösteriliyor.\nBurada görmek için dokunun.",
    "Mashina bermayapti" to "Araç vermiyor",
    "Mashinaga ulanganda" to "Araca bağlanınca",
    "Tezlik" to "Hız",
    "km/soat" to "km/sa",
    "Yoqilg'i" to "Yakıt",
    "Kam qoldi" to "Azaldı",
    "km" to "km",
    "Batareya" to "Batarya",
    "km qoldi" to "km kaldı",
    "Bosib o'tilgan" to "Kat edilen",
    "To'lov kartasi joyida" to "Geçiş kartı takılı",
    "To'lov kartasi yaroqsiz" to "Geçiş kartı geçersiz",
    "To'lov kartasi yo'q" to "Geçiş kartı yok",

    // Kompas sektorlari
    "Kompas" to "Pusula",
    "Shimol" to "Kuzey",
    "Shimoli-sharq" to "Kuzeydoğu",
    "Sharq" to "Doğu",
    "Janubi-sharq" to "Güneydoğu",
    "Janub" to "Güney",
    "Janubi-g'arb" to "Güneybatı",
    "G'arb" to "Batı",
    "Shimoli-g'arb" to "Kuzeybatı",

    // Yo'nalish harflari
    "Shq" to "D",
    "J" to "G",
    "G'" to "B",

    // Vidjet matnlari
    "Ilovalarni shu oynada ochish uchun yordamchi hali ulanmagan" to
        "Uygulamaları bu pencerede açmak için yardımcı henüz bağlı değil",
    "Tilni tanlang" to "Dil seçin",
    "Ilova shu tilda gaplashadi. Keyin Sozlamalarda o'zgartirish mumkin." to
        "Uygulama bu dilde konuşur. Daha sonra Ayarlar'dan değiştirebilirsiniz.",
    "Ilovalaringizni tanlang" to "Uygulamalarınızı seçin",
    "Qaysi xarita, musiqa va messenjerdan foydalansangiz, shularni belgilang — ular pastki panelda turadi. Xarita bitta tanlanadi, qolganlaridan xohlagancha. Keyin Sozlamalarda o'zgartirish mumkin." to
        "Hangi harita, müzik ve mesajlaşma uygulamasını kullanıyorsanız onları işaretleyin — alt çubukta dururlar. Harita tek seçilir, diğerlerinden istediğiniz kadar. Daha sonra Ayarlar'dan değiştirebilirsiniz.",
    "Android Auto'da TooDrive'ga ruxsat bering" to "Android Auto'da TooDrive'a izin verin",
    "TooDrive Play Market'dan o'rnatilmagani uchun Android Auto uni yashiradi. Telefonda Android Auto sozlamalarini oching, eng pastdagi «Versiya» ustiga 10 marta bosing, so'ng ⋮ → «Dasturchi sozlamalari» → «Noma'lum manbalar»ni yoqing." to
        "TooDrive Google Play'den yüklenmediği için Android Auto onu gizler. Telefonda Android Auto ayarlarını açın, en alttaki «Sürüm» üzerine 10 kez dokunun, ardından ⋮ → «Geliştirici ayarları» → «Bilinmeyen kaynaklar»ı açın.",
    "Android Auto'ni ochish" to "Android Auto'yu aç",
    "Telefonda Android Auto topilmadi" to "Telefonda Android Auto bulunamadı",
    "Xabarlar va musiqa mashina ekranida" to "Mesajlar ve müzik araç ekranında",
    "Bildirishnomalarga ruxsat bering: telefonga kelgan xabarlar va chalinayotgan musiqa mashina ekranida ko'rinadi." to
        "Bildirimlere izin verin: telefona gelen mesajlar ve çalan müzik araç ekranında görünür.",
    "Ruxsat berish" to "İzin ver",
    "Telefon sozlamalarini ochib bo'lmadi" to "Telefon ayarları açılamadı",
    "Telefon ilovalarini oynalarda oching" to
        "Telefon uygulamalarını pencerelerde açın",
    "Bir marta juftlanadi, Wi-Fi ulangan holda: «Juftlash» → Simsiz tuzatish → «Qurilmani kod bilan juftlash» → 6 xonali kodni TooDrive bildirishnomasiga yozing. Busiz ilovalar veb-versiyada ochiladi." to
        "Wi-Fi bağlıyken bir kez eşlenir: «Eşle» → Kablosuz hata ayıklama → «Cihazı eşleme koduyla eşle» → 6 haneli kodu TooDrive bildirimine yazın. Bu olmadan uygulamalar web sürümünde açılır.",
    "Juftlash" to "Eşle",
    "Telefonni mashinaga ulang" to "Telefonu araca bağlayın",
    "USB kabel bilan yoki simsiz Android Auto orqali. Mashina ekranida Android Auto ochilgach, ilovalar ro'yxatidan TooDrive'ni tanlang. Telefonda ruxsat so'ralsa, tasdiqlang." to
        "USB kabloyla veya kablosuz Android Auto ile. Araç ekranında Android Auto açılınca uygulama listesinden TooDrive'ı seçin. Telefonda izin istenirse onaylayın.",
    "Mashina ekranida boshqarish" to "Araç ekranında kullanım",
    "Paneldagi ikonkaga bosing — oyna asosiy bo'ladi. Yana bir bosing — butun ekranga kattalashadi, uchinchi bosish qaytaradi. Bosh sahifa doim panel o'rtasida. Ko'k belgili oynalar yonma-yon ochiq turadi." to
        "Çubuktaki simgeye dokunun — pencere ana pencere olur. Bir kez daha dokunun — tam ekrana büyür, üçüncü dokunuş geri alır. Ana sayfa her zaman çubuğun ortasındadır. Mavi işaretli pencereler yan yana açık kalır.",

    // Tugmalar / ko'rsatmalar
    "✓  Bajarilgan" to "✓  Tamamlandı",
    "Orqaga" to "Geri",
    "Keyingi" to "İleri",
    "Yo'riqnoma" to "Kılavuz",
    "{0}-QADAM  ·  {1} TADAN" to "ADIM {0}  ·  TOPLAM {1}",
    "BOSHLASH" to "BAŞLA",
    "Tayyor" to "Hazır",
    "  ·  BITTASI" to "  ·  TEK SEÇİM",
    "Versiya" to "Sürüm",
    "Dasturchi sozlamalari" to "Geliştirici ayarları",
    "Noma'lum" to "Bilinmeyen",
    "manbalar" to "kaynaklar",
    "Kod bilan juftlash" to "Kodla eşle",
    "Vidjet qo'shish" to "Widget ekle",
    "Navigatsiya" to "Navigasyon",
    "Vidjet tanlang" to "Widget seçin",
    "TooDrive vidjetlari" to "TooDrive widget'ları",
    "Ilovalarning o'z vidjetlari" to "Uygulamaların kendi widget'ları",
    "Vidjet" to "Widget",
    "Davom etish uchun telefonda tasdiqlang" to "Devam etmek için telefonda onaylayın",
    "Vidjetni qo'shib bo'lmadi" to "Widget eklenemedi",
    "Veb" to "Web",
    "Ilovalar yuklanmoqda…" to "Uygulamalar yükleniyor…",

    // Yordam matnlari (vidjetlar)
    "Telefon ilovalari" to "Telefon uygulamaları",
    "Navigatsiya paneli" to "Gezinme çubuğu",
    "Oynani vaqtincha kattalashtirish: paneldagi ikonkasiga yana bir marta bosing; qaytarish uchun yana bosing. Ko'k belgi: oyna asosiy oyna yonida doim ochiq turadi (bir vaqtda 3 tagacha). Bosh sahifa doim panel o'rtasida turadi. Tartibni o'zgartirish: chapdagi nuqtalardan ushlab sudrang. Mashina ekranida: nuqtalarga bir bosing, keyin suring." to
        "Pencereyi geçici olarak büyütme: çubuktaki simgesine bir kez daha dokunun; geri almak için yine dokunun. Mavi işaret: pencere ana pencerenin yanında hep açık kalır (aynı anda en fazla 3). Ana sayfa her zaman çubuğun ortasında durur. Sırayı değiştirme: soldaki noktalardan tutup sürükleyin. Araç ekranında: noktalara bir kez dokunun, sonra kaydırın.",
    "Bosh sahifa kartalari" to "Ana sayfa kartları",
    "{0} (olib tashlangan)" to "{0} (kaldırıldı)",
    "Kartalar balandligi" to "Kart yüksekliği",
    "Past" to "Düşük",
    "O'rta" to "Orta",
    "Baland" to "Yüksek",
    "«Navigatsiya» — xaritani bir bosishda ochadi, «Media» — telefonda chalinayotgan musiqani ko'rsatadi; kerak bo'lmasa ✕ bilan olib tashlang. «2×» karta ikki ustun joy oladi. Nuqtalardan ushlab sudrab tartibini o'zgartirasiz." to
        "«Navigasyon» — haritayı tek dokunuşla açar, «Media» — telefonda çalan müziği gösterir; gerekmiyorsa ✕ ile kaldırın. «2×» kart iki sütun yer kaplar. Noktalardan tutup sürükleyerek sırasını değiştirirsiniz.",

    // Sozlamalar bo'limlari va qatorlari
    "Umumiy" to "Genel",
    "Telefonda mashina ko'rinishi (yotiq ekran)" to "Telefonda araç görünümü (yatay ekran)",
    "Yangi xabar kelganda banner" to "Yeni mesaj gelince banner",
    "Bildirishnomalarga ruxsat berilgan" to "Bildirim izni verildi",
    "Bildirishnomalarga ruxsat yo'q" to "Bildirim izni yok",
    "Ruxsat" to "İzin",
    "Telefonda TooDrive'ni yoqing" to "Telefonda TooDrive'ı açın",
    "Mashina: {0}. Uning ma'lumotlari mashina vidjetlarida chiqadi." to
        "Araç: {0}. Verileri araç widget'larında görünür.",
    "ulangan" to "bağlı",
    "Mashina ma'lumotlari (tezlik, yoqilg'i, masofa) Android Auto'ga ulanganda mashina vidjetlarida chiqadi." to
        "Araç verileri (hız, yakıt, mesafe) Android Auto'ya bağlanınca araç widget'larında görünür.",

    // Holat matnlari va mashina ma'lumotlari
    "Yordamchi ishlayapti" to "Yardımcı çalışıyor",
    "Yordamchi ishga tushmoqda…" to "Yardımcı başlatılıyor…",
    "Bir marta juftlash kerak" to "Bir kez eşleme gerekli",
    "Simsiz tuzatish o'chiq" to "Kablosuz hata ayıklama kapalı",
    "Yordamchi ishga tushmadi" to "Yardımcı başlatılamadı",
    "Yordamchi ulanmagan" to "Yardımcı bağlı değil",
    "Yoqish" to "Etkinleştir",
    "«Ilovalar» ro'yxatidan tanlangan telefon ilovasi o'z oynasida ochiladi. Yordamchi telefon o'chib yonguncha ishlaydi; keyin Wi-Fi ulangan paytda o'zi qayta yoqiladi." to
        "«Uygulamalar» listesinden seçilen telefon uygulaması kendi penceresinde açılır. Yardımcı, telefon yeniden başlatılana kadar çalışır; sonra Wi-Fi bağlıyken kendiliğinden yeniden açılır.",
    "Birinchi marta (telefonda, Wi-Fi ulangan holda): «Juftlash»ni bosing → Dasturchi sozlamalari → Simsiz tuzatish (Wireless debugging)ni yoqing → «Qurilmani kod bilan juftlash» → chiqqan 6 xonali kodni TooDrive bildirishnomasiga yozing." to
        "İlk kez (telefonda, Wi-Fi bağlıyken): «Eşle»ye dokunun → Geliştirici seçenekleri → Kablosuz hata ayıklama (Wireless debugging) özelliğini açın → «Cihazı eşleme koduyla eşle» → çıkan 6 haneli kodu TooDrive bildirimine yazın.",
    "Telefon Wi-Fi'ga ulangan bo'lsin va Dasturchi sozlamalarida Simsiz tuzatish yoqilgan bo'lsin, keyin «Yoqish»ni bosing. Hali juftlanmagan bo'lsa — «Juftlash»." to
        "Telefon Wi-Fi'a bağlı olsun ve Geliştirici seçenekleri'nde Kablosuz hata ayıklama açık olsun, sonra «Etkinleştir»e dokunun. Henüz eşlenmediyse — «Eşle».",
    "Sabab: {0}" to "Neden: {0}",
    "Bir necha soniya kuting." to "Birkaç saniye bekleyin.",
    "Sayt qo'shish" to "Site ekle",
    "Boshqa sayt manzilini yozish uchun telefonda TooDrive'ni oching." to
        "Başka bir site adresi yazmak için telefonda TooDrive'ı açın.",
    "Boshlash" to "Başla",
    "Yo'riqnoma: mashinaga ulash va ishlatish" to "Kılavuz: araca bağlama ve kullanım",
    "Ochish" to "Aç",
    "Til: {0}" to "Dil: {0}",
    "O'zgartirish" to "Değiştir",

    // Media vidjet
    "Musiqa yo'q" to "Müzik yok",
    "Bildirishnomalarga ruxsat kerak" to "Bildirim izni gerekli",
    "Telefonda biror narsa ijro eting" to "Telefonda bir şey çalın",
    "Yuklanmoqda…" to "Yükleniyor…",

    // GPS vidjet
    "Joylashuvga ruxsat bering\n(bosing — telefonda so'raladi)" to
        "Konum izni verin\n(dokunun — telefonda sorulur)",
    "Joylashuv hali aniqlanmagan" to "Konum henüz belirlenmedi",

    // UV vidjet
    "UV ma'lumotini yuklab bo'lmadi\n(qayta urinish uchun bosing)" to
        "UV verisi yüklenemedi\n(yeniden denemek için dokunun)",
    "O'rtacha" to "Orta",
    "Yuqori" to "Yüksek",
    "Juda yuqori" to "Çok yüksek",
    "Xavfli" to "Aşırı",

    // Batareya vidjet
    "Batareya {0}%" to "Batarya %{0}",

    // Mashina (qisqa) vidjet
    "Yoqilg'i {0}%" to "Yakıt %{0}",
    "{0} km qoldi" to "{0} km kaldı",
    "{0} km yurilgan" to "{0} km gidildi",
    "Mashinaga ulanmagan" to "Araca bağlı değil",
    "Android Auto'ga ulanganda chiqadi" to "Android Auto'ya bağlanınca görünür",

    // Mashina vidjet
    "Ma'lumot yo'q" to "Veri yok",
    "Bu mashina ma'lumot bermayapti yoki telefonda ruxsat berilmagan" to
        "Bu araç veri vermiyor veya telefonda izin verilmedi",
    "{0} km/soat" to "{0} km/sa",

    // Xabarlar vidjeti
    "Javob" to "Yanıtla",
    "AVVALGILAR · {0}" to "ÖNCEKİLER · {0}",
    "Tozalash" to "Temizle",
    "Telefon bildirishnomalarini ko'rsatish uchun ruxsat kerak.\nSozlamalar telefonda ochiladi." to
        "Telefon bildirimlerini göstermek için izin gerekli.\nAyarlar telefonda açılır.",
    "Ulanmoqda…" to "Bağlanıyor…",
    "Yangi bildirishnoma yo'q" to "Yeni bildirim yok",
    "Yuborish" to "Gönder",
    "Javob yozish" to "Yanıt yaz",
    "Ha" to "Evet",
    "Yo'q" to "Hayır",
    "Hozir rulda, keyinroq yozaman" to "Şu an direksiyondayım, sonra yazarım",
    "Qo'ng'iroq qilaman" to "Arayacağım",
    "Javob yozing…" to "Yanıt yazın…",
    "✓  Yuborildi: {0}" to "✓  Gönderildi: {0}",
    "Yuborib bo'lmadi — ilovaning o'zida javob bering" to
        "Gönderilemedi — uygulamanın kendisinden yanıtlayın",

    // Bosh sahifa nomlari
    "Bosh sahifa" to "Ana sayfa",
    "Xabarlar" to "Bildirimler",
    "Ilovalar" to "Uygulamalar",
    "Sozlamalar" to "Ayarlar",
    "Joylashuvga ruxsat berilmagan (telefonda so'raladi)" to
        "Konum izni verilmedi (telefonda sorulur)",
    "Oxirgi xabarlar" to "Son mesajlar",
    "Oxirgi bildirishnomalar" to "Son bildirimler",

    // Sozlamalar: bo'lim va karta tavsiflari
    "Mashinaning tezlik o'lchagichi" to "Aracın hız göstergesi",
    "Yoqilg'i / batareya" to "Yakıt / batarya",
    "Darajasi, qolgan yurish masofasi, yoqilg'i turi" to
        "Seviye, kalan menzil, yakıt türü",
    "Bosib o'tilgan masofa" to "Kat edilen mesafe",
    "Odometr va yo'l to'lovi kartasi holati" to
        "Kilometre sayacı ve geçiş kartı durumu",
    "Yo'nalish va tezlanish (g)" to "Yön ve ivme (g)",
    "Avtomobil (qisqa)" to "Araç (kısa)",
    "Tezlik, yoqilg'i, masofa bitta kartada" to "Hız, yakıt, mesafe tek kartta",
    "Musiqa" to "Müzik",
    "YouTube, Spotify va boshqalarda ijro etilayotgan narsa" to
        "YouTube, Spotify ve diğerlerinde çalan içerik",
    "UV indeks" to "UV indeksi",
    "Hozirgi daraja va 12 soatlik prognoz" to "Şu anki seviye ve 12 saatlik tahmin",
    "Ob-havo" to "Hava durumu",
    "Hozirgi harorat va 12 soatlik prognoz" to "Şu anki sıcaklık ve 12 saatlik tahmin",
    "Telefon" to "Telefon",
    "Batareya quvvati va harorati" to "Pil seviyesi ve sıcaklığı",

    "Yangi xabar yo'q" to "Yeni mesaj yok",
    "Quvvatlanmoqda" to "Şarj oluyor",
    "quvvat" to "şarj",
    "batareya" to "pil",
    "Ob-havoni yuklab bo'lmadi\n(qayta urinish uchun bosing)" to
        "Hava durumu yüklenemedi\n(yeniden denemek için dokunun)",

    // Ob-havo holatlari
    "Ochiq" to "Açık",
    "Biroz bulutli" to "Parçalı bulutlu",
    "Bulutli" to "Bulutlu",
    "Tuman" to "Sis",
    "Mayda yomg'ir" to "Çisenti",
    "Yomg'ir" to "Yağmur",
    "Qor" to "Kar",
    "Jala" to "Sağanak",
    "Qor bo'roni" to "Kar fırtınası",
    "Momaqaldiroq" to "Gök gürültülü fırtına",

    // Texnik nomlar (o'zgarmaydi)
    "serialNumber" to "serialNumber",
    "algorithmID" to "algorithmID",
    "SHA512withRSA" to "SHA512withRSA",

    // Simsiz juftlash
    "Juftlash kodi oynasi ochilgach, kodni shu yerga yozing" to
        "Eşleme kodu penceresi açılınca kodu buraya yazın",
    "TooDrive: simsiz tuzatish bilan juftlash" to
        "TooDrive: kablosuz hata ayıklama ile eşleme",
    "Kodni kiritish" to "Kodu gir",
    "Juftlash oynasi topilmadi. Simsiz tuzatish → «Qurilmani kod bilan juftlash» oynasi ochiq turganda kodni qayta yozing." to
        "Eşleme penceresi bulunamadı. Kablosuz hata ayıklama → «Cihazı eşleme koduyla eşle» penceresi açıkken kodu yeniden yazın.",
    "Juftlandi. TooDrive'ga qayting: telefon ilovalari endi oynalarda ochiladi." to
        "Eşlendi. TooDrive'a dönün: telefon uygulamaları artık pencerelerde açılır.",
    "Juftlab bo'lmadi ({0}). Kodni tekshirib qayta yozing." to
        "Eşlenemedi ({0}). Kodu kontrol edip yeniden yazın.",

    // Ekran tahrirlovchi va litsenziya
    "Xarita" to "Harita",
    "Video" to "Video",
    "Messenjer" to "Mesajlaşma",
    "Litsenziya" to "Lisans",
    "Litsenziya kaliti" to "Lisans anahtarı",
    "Litsenziya faol" to "Lisans etkin",
    "Litsenziya kalitini telefonda, TooDrive ilovasida kiriting." to
        "Lisans anahtarını telefonda, TooDrive uygulamasında girin.",
    "Sinov: {0}" to "Deneme: {0}",
    "Sinov vaqti tugadi" to "Deneme süresi bitti",
    "Kodni telefon kamerasi bilan skanerlab, TooDrive'ni sotib oling. Keyin kalitni telefonda, TooDrive ilovasida kiriting." to
        "Kodu telefonunuzun kamerasıyla tarayıp TooDrive'ı satın alın. Ardından anahtarı telefonda, TooDrive uygulamasında girin.",
    "bir martalik to'lov" to "tek seferlik ödeme",
    "3 kun ichida pul to'liq qaytariladi" to "3 gün içinde tam para iadesi",
    "Qayta tekshirish" to "Yeniden kontrol et",
    "Kalit tekshirilmoqda…" to "Anahtar kontrol ediliyor…",
    "Internet yo'q" to "İnternet yok",
    "Kalit mashinaga har ulanganda tekshiriladi. Telefonda internetni yoqing — TooDrive o'zi ochiladi." to
        "Anahtar araca her bağlandığınızda kontrol edilir. Telefonda interneti açın, TooDrive kendiliğinden açılır.",
    "Kalit boshqa qurilmada" to "Anahtar başka bir cihazda",
    "Bitta kalit bitta qurilmada ishlaydi. Polar'dagi sahifangizda eski qurilmani o'chiring, keyin kalitni shu telefonda qayta kiriting. Ilova qayta o'rnatilgan bo'lsa ham shunday qiling." to
        "Bir anahtar bir cihazda çalışır. Polar sayfanızda eski cihazı kaldırın, sonra anahtarı bu telefonda yeniden girin. Uygulamayı yeniden yüklediyseniz de aynısını yapın.",
    "Kalit bekor qilingan" to "Anahtar iptal edilmiş",
    "Bu kalit endi ishlamaydi: puli qaytarilgan yoki o'chirilgan. Yangi kalitni telefonda, TooDrive ilovasida kiriting." to
        "Bu anahtar artık çalışmıyor: ücreti iade edilmiş veya devre dışı bırakılmış. Yeni anahtarı telefonda, TooDrive uygulamasında girin.",
    "Litsenziya serveri javob bermadi" to "Lisans sunucusu yanıt vermedi",
    "Birozdan keyin TooDrive o'zi qayta urinadi." to "TooDrive birazdan kendisi yeniden deneyecek.",
    "Birozdan keyin qayta urining." to "Birazdan yeniden deneyin.",
    "Kalit saqlangan" to "Anahtar kayıtlı",
    "Vaqt faqat TooDrive mashina ekranida ochiq turganda sanaladi. Keyin davom etish uchun kalit kerak bo'ladi." to
        "Süre yalnızca TooDrive araç ekranında açıkken işler. Sonrasında devam etmek için anahtar gerekir.",
    "Mashina ekranida davom etish uchun TooDrive'ni sotib oling va kalitni shu yerda kiriting." to
        "Araç ekranında devam etmek için TooDrive'ı satın alın ve anahtarı buraya girin.",
    "Kalit: {0}. Shu qurilmaga bog'langan va mashinaga har ulanganda internet orqali tekshiriladi." to
        "Anahtar: {0}. Bu cihaza bağlıdır ve araca her bağlandığınızda internet üzerinden kontrol edilir.",
    "Kalit xariddan keyin Polar yuborgan xatda va Polar'dagi sahifangizda turadi." to
        "Satın aldıktan sonra anahtar, Polar'dan gelen e-postada ve Polar sayfanızdadır.",
    "Faollashtirish" to "Etkinleştir",
    "Boshqa kalit kiritish" to "Başka anahtar gir",
    "Sotib olish — {0}" to "Satın al — {0}",
    "Kalitlarim va qurilmalarim" to "Anahtarlarım ve cihazlarım",
    "Brauzer topilmadi. Manzil: {0}" to "Tarayıcı bulunamadı. Adres: {0}",
    "Bunday kalit topilmadi. Uni xatdan to'liq ko'chirib, qayta urining." to
        "Böyle bir anahtar yok. E-postadaki anahtarın tamamını kopyalayıp yeniden deneyin.",
    "Bu kalit TooDrive uchun emas." to "Bu anahtar TooDrive için değil.",
    "Internet yo'q. Telefonni internetga ulab, qayta urining." to
        "İnternet yok. Telefonu internete bağlayıp yeniden deneyin."
)
