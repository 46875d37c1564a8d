/*
 * Holds Kazakh display text for the app. Each key is an Uzbek Latin-script UI string exactly as
 * written in source, and each value is the Kazakh Cyrillic text to show in its place. The map is
 * evaluated once, when the file's top-level properties initialise, and callers see it only as a
 * read-only Map. Lookups use plain String equality. That means case, apostrophes, guillemets,
 * doubled spaces, line breaks and {n} placeholders in a key must equal the caller's text character
 * for character. Entries are grouped by topic: car data, compass, onboarding, widgets, settings,
 * helper pairing, weather, notifications and licensing.
 */
package com.zenvonia.toodrive.lang

/**
 * buildMap fills a mutable map inside the lambda and returns a read-only Map that keeps insertion
 * order. A put for a key already present replaces the earlier value, so for any repeated key the
 * last put wins. The iteration order of the result matches the order of the put calls below.
 */
internal val LANG_KK: Map<String, String> = buildMap {
    // Жанармай түрлері
    put("Benzin", "Бензин")
    // Fuel-type keys are single capitalised words. Because String keys compare case-sensitively, a
    // lookup for "dizel" finds nothing. Map.get then returns null instead of "Дизель".
    put("Dizel", "Дизель")
    put("Propan", "Пропан")
    put("Metan", "Метан")
    put("Elektr", "Электр")
    put("Vodorod", "Сутегі")

    // The key holds a literal \n and an arrow character, and the value keeps the same two-line
    // layout. Text passed without the newline, or with "\r\n", does not equal this key and gets no
    // translation.
    put("Bu ilovani shu oynada ochish uchun yordamchi ulanmagan.\nSozlamalar → Telefon ilovalari bo'limiga qarang.",
        "Бұл қолданбаны осы терезеде ашу үшін көмекші қосылмаған.\nПараметрлер → Телефон қолданбалары бөліміне қараңыз.")
    put("Ilova boshqa ekranda ko'rsatilmoqda.\nShu yerda ko'rish uchun bosing.",
        "Қолданба басқа экранда көрсетіліп тұр.\nОсы жерде көру үшін басыңыз.")
    // Each short phrase is its own key. Looking up "km qoldi" returns "км қалды" in one step. It
    // is not built by joining the separate "km" entry with anything.
    put("Mashina bermayapti", "Көлік бермейді")
    put("Mashinaga ulanganda", "Көлікке қосылғанда")
    put("Tezlik", "Жылдамдық")
    put("km/soat", "км/сағ")
    put("Yoqilg'i", "Жанармай")
    put("Kam qoldi", "Аз қалды")
    put("km", "км")
    put("Batareya", "Батарея")
    put("km qoldi", "км қалды")
    put("Bosib o'tilgan", "Жүрілген жол")
    put("To'lov kartasi joyida", "Төлем картасы орнында")
    put("To'lov kartasi yaroqsiz", "Төлем картасы жарамсыз")
    put("To'lov kartasi yo'q", "Төлем картасы жоқ")

    // Компас / бағыттар
    put("Kompas", "Компас")
    // Full compass names are separate keys from the short forms further down. Long and short
    // labels therefore each resolve independently.
    put("Shimol", "Солтүстік")
    put("Shimoli-sharq", "Солтүстік-шығыс")
    put("Sharq", "Шығыс")
    put("Janubi-sharq", "Оңтүстік-шығыс")
    put("Janub", "Оңтүстік")
    put("Janubi-g'arb", "Оңтүстік-батыс")
    put("G'arb", "Батыс")
    put("Shimoli-g'arb", "Солтүстік-батыс")
    // The short forms are one- or two-character keys, and the apostrophe in "G'" is part of the
    // key. "J" gives "О" and "G'" gives "Б", but "G" alone has no entry.
    put("Shq", "Ш")
    put("J", "О")
    put("G'", "Б")

    // This differs from the first helper message in the table: it is plural, adds "hali" and has
    // no newline. The two are separate entries, and each needs its own exact match.
    put("Ilovalarni shu oynada ochish uchun yordamchi hali ulanmagan",
        "Қолданбаларды осы терезеде ашу үшін көмекші әлі қосылмаған")

    put("Tilni tanlang", "Тілді таңдаңыз")
    put("Ilova shu tilda gaplashadi. Keyin Sozlamalarda o'zgartirish mumkin.",
        "Қолданба осы тілде сөйлейді. Кейін Параметрлерде өзгертуге болады.")

    put("Ilovalaringizni tanlang",
        "Қолданбаларыңызды таңдаңыз")
    // Long paragraphs are keyed by their full sentence. Changing one dash, space or word in the
    // Uzbek text, without changing the key here to match, makes Map.get return null for it.
    put("Qaysi xarita, musiqa va messenjerdan foydalansangiz, shularni belgilang — ular pastki panelda turadi. Xarita bitta tanlanadi, qolganlaridan xohlagancha. Keyin Sozlamalarda o'zgartirish mumkin.",
        "Қандай карта, музыка және мессенджер қолдансаңыз, соларды белгілеңіз — олар төменгі панельде тұрады. Карта біреу ғана таңдалады, қалғандарынан қалағаныңызша. Кейін Параметрлерде өзгертуге болады.")
    put("Android Auto'da TooDrive'ga ruxsat bering",
        "Android Auto-да TooDrive-қа рұқсат беріңіз")
    // The «…» quoted names inside this instruction have short entries of their own in the
    // developer-options group. The value quotes the Kazakh forms those entries return, such as
    // «Нұсқа» for «Versiya».
    put("TooDrive Play Market'dan o'rnatilmagani uchun Android Auto uni yashiradi. Telefonda Android Auto sozlamalarini oching, eng pastdagi «Versiya» ustiga 10 marta bosing, so'ng ⋮ → «Dasturchi sozlamalari» → «Noma'lum manbalar»ni yoqing.",
        "TooDrive Google Play-ден орнатылмағандықтан, Android Auto оны жасырады. Телефонда Android Auto параметрлерін ашыңыз, ең төмендегі «Нұсқа» үстінен 10 рет басыңыз, содан кейін ⋮ → «Әзірлеуші параметрлері» → «Белгісіз дереккөздер» опциясын қосыңыз.")
    put("Android Auto'ni ochish", "Android Auto-ны ашу")
    put("Telefonda Android Auto topilmadi", "Телефонда Android Auto табылмады")

    put("Xabarlar va musiqa mashina ekranida",
        "Хабарлар мен музыка көлік экранында")
    put("Bildirishnomalarga ruxsat bering: telefonga kelgan xabarlar va chalinayotgan musiqa mashina ekranida ko'rinadi.",
        "Хабарландыруларға рұқсат беріңіз: телефонға келген хабарлар мен ойнап тұрған музыка көлік экранында көрінеді.")
    put("Ruxsat berish", "Рұқсат беру")
    put("Telefon sozlamalarini ochib bo'lmadi", "Телефон параметрлерін ашу мүмкін болмады")

    put("Telefon ilovalarini oynalarda oching", "Телефон қолданбаларын терезелерде ашыңыз")
    put("Bir marta juftlanadi, Wi-Fi ulangan holda: «Juftlash» → Simsiz tuzatish → «Qurilmani kod bilan juftlash» → 6 xonali kodni TooDrive bildirishnomasiga yozing. Busiz ilovalar veb-versiyada ochiladi.",
        "Wi-Fi қосулы кезде бір рет жұпталады: «Жұптау» → Сымсыз түзету → «Құрылғыны жұптау кодымен жұптау» → 6 таңбалы кодты TooDrive хабарландыруына жазыңыз. Онсыз қолданбалар веб-нұсқада ашылады.")
    put("Juftlash", "Жұптау")
    put("Telefonni mashinaga ulang", "Телефонды көлікке қосыңыз")
    put("USB kabel bilan yoki simsiz Android Auto orqali. Mashina ekranida Android Auto ochilgach, ilovalar ro'yxatidan TooDrive'ni tanlang. Telefonda ruxsat so'ralsa, tasdiqlang.",
        "USB кабелімен немесе сымсыз Android Auto арқылы. Көлік экранында Android Auto ашылған соң, қолданбалар тізімінен TooDrive-ты таңдаңыз. Телефонда рұқсат сұралса, растаңыз.")
    put("Mashina ekranida boshqarish", "Көлік экранында басқару")
    put("Paneldagi ikonkaga bosing — oyna asosiy bo'ladi. Yana bir bosing — butun ekranga kattalashadi, uchinchi bosish qaytaradi. Bosh sahifa doim panel o'rtasida. Ko'k belgili oynalar yonma-yon ochiq turadi.",
        "Панельдегі белгішені басыңыз — терезе негізгі болады. Тағы бір басыңыз — толық экранға үлкейеді, үшінші басу қайтарады. Басты бет әрдайым панельдің ортасында. Көк белгісі бар терезелер қатар ашық тұрады.")
    // The key has two spaces after the check mark, and the value keeps them. Trimming or
    // collapsing whitespace before lookup would miss this entry.
    put("✓  Bajarilgan", "✓  Орындалды")
    put("Orqaga", "Артқа")
    put("Keyingi", "Келесі")
    put("Yo'riqnoma", "Нұсқаулық")
    // Placeholders keep their index, not their place in the sentence: the Kazakh value puts a word
    // before {1}. Filling {0} with 2 and {1} with 5 gives "2-ҚАДАМ  ·  БАРЛЫҒЫ 5". Both key and
    // value hold the braces verbatim, so the lookup must use the unfilled template.
    put("{0}-QADAM  ·  {1} TADAN", "{0}-ҚАДАМ  ·  БАРЛЫҒЫ {1}")
    put("BOSHLASH", "БАСТАУ")
    put("Tayyor", "Дайын")
    // The key starts with two spaces and a middle dot, and the value keeps the same prefix. A
    // trimmed key would not match.
    put("  ·  BITTASI", "  ·  БІРЕУІН")

    // Әзірлеуші опциялары
    put("Versiya", "Нұсқа")
    put("Dasturchi sozlamalari", "Әзірлеуші параметрлері")
    // "Noma'lum" and "manbalar" are separate keys. Looking each up and joining them with a space
    // gives "Белгісіз дереккөздер", the same words quoted in the Android Auto instruction's value.
    put("Noma'lum", "Белгісіз")
    put("manbalar", "дереккөздер")

    put("Kod bilan juftlash", "Кодпен жұптау")

    // Widget-picker labels. "Vidjet" and "Vidjet tanlang" are distinct keys, so the shorter one
    // never answers for the longer.
    put("Vidjet qo'shish", "Виджет қосу")
    put("Navigatsiya", "Навигация")
    put("Vidjet tanlang", "Виджет таңдаңыз")
    put("TooDrive vidjetlari", "TooDrive виджеттері")
    put("Ilovalarning o'z vidjetlari", "Қолданбалардың өз виджеттері")
    put("Vidjet", "Виджет")
    put("Davom etish uchun telefonda tasdiqlang", "Жалғастыру үшін телефонда растаңыз")
    put("Vidjetni qo'shib bo'lmadi", "Виджетті қосу мүмкін болмады")
    put("Veb", "Веб")
    put("Ilovalar yuklanmoqda…", "Қолданбалар жүктелуде…")

    put("Telefon ilovalari", "Телефон қолданбалары")
    put("Navigatsiya paneli", "Навигация панелі")
    // The count 3 is written into both texts rather than passed as a placeholder. If it changes,
    // the key and the value must be edited together to stay paired.
    put("Oynani vaqtincha kattalashtirish: paneldagi ikonkasiga yana bir marta bosing; qaytarish uchun yana bosing. Ko'k belgi: oyna asosiy oyna yonida doim ochiq turadi (bir vaqtda 3 tagacha). Bosh sahifa doim panel o'rtasida turadi. Tartibni o'zgartirish: chapdagi nuqtalardan ushlab sudrang. Mashina ekranida: nuqtalarga bir bosing, keyin suring.",
        "Терезені уақытша үлкейту: панельдегі белгішесін тағы бір рет басыңыз; қайтару үшін тағы басыңыз. Көк белгі: терезе негізгі терезенің жанында әрдайым ашық тұрады (бір уақытта 3-ке дейін). Басты бет әрдайым панельдің ортасында тұрады. Ретін өзгерту: сол жақтағы нүктелерден ұстап сүйреңіз. Көлік экранында: нүктелерді бір рет басып, содан кейін сырғытыңыз.")

    put("Bosh sahifa kartalari", "Басты бет карталары")
    // The template keeps {0} at the front in both languages, so a filled-in name lands before the
    // parenthesised word either way.
    put("{0} (olib tashlangan)", "{0} (жойылған)")
    put("Kartalar balandligi", "Карталар биіктігі")
    // Three size labels. "O'rta" here and the UV level "O'rtacha" are different keys that both
    // translate to "Орташа".
    put("Past", "Төмен")
    put("O'rta", "Орташа")
    put("Baland", "Биік")
    put("«Navigatsiya» — xaritani bir bosishda ochadi, «Media» — telefonda chalinayotgan musiqani ko'rsatadi; kerak bo'lmasa ✕ bilan olib tashlang. «2×» karta ikki ustun joy oladi. Nuqtalardan ushlab sudrab tartibini o'zgartirasiz.",
        "«Навигация» — картаны бір басумен ашады, «Media» — телефонда ойнап тұрған музыканы көрсетеді; қажет болмаса ✕ арқылы алып тастаңыз. «2×» карта екі баған орын алады. Нүктелерден ұстап сүйреп, ретін өзгертесіз.")

    put("Umumiy", "Жалпы")
    put("Telefonda mashina ko'rinishi (yotiq ekran)",
        "Телефонда көлік көрінісі (көлденең экран)")

    put("Yangi xabar kelganda banner", "Жаңа хабар келгенде баннер")
    put("Bildirishnomalarga ruxsat berilgan", "Хабарландыруларға рұқсат берілген")
    put("Bildirishnomalarga ruxsat yo'q", "Хабарландыруларға рұқсат жоқ")
    put("Ruxsat", "Рұқсат")
    put("Telefonda TooDrive'ni yoqing", "Телефонда TooDrive-ты ашыңыз")

    // Only {0} is substituted; the rest of the sentence must match verbatim. The lowercase
    // "ulangan" below is a separate one-word entry with its own value.
    put("Mashina: {0}. Uning ma'lumotlari mashina vidjetlarida chiqadi.",
        "Көлік: {0}. Оның деректері көлік виджеттерінде көрсетіледі.")
    put("ulangan", "қосылған")
    put("Mashina ma'lumotlari (tezlik, yoqilg'i, masofa) Android Auto'ga ulanganda mashina vidjetlarida chiqadi.",
        "Көлік деректері (жылдамдық, жанармай, қашықтық) Android Auto-ға қосылғанда көлік виджеттерінде көрсетіледі.")

    put("Yordamchi ishlayapti", "Көмекші жұмыс істеп тұр")
    put("Yordamchi ishga tushmoqda…", "Көмекші іске қосылуда…")
    put("Bir marta juftlash kerak", "Бір рет жұптау қажет")
    put("Simsiz tuzatish o'chiq", "Сымсыз түзету өшірулі")
    put("Yordamchi ishga tushmadi", "Көмекші іске қосылмады")
    put("Yordamchi ulanmagan", "Көмекші қосылмаған")
    put("Yoqish", "Қосу")
    // «Ilovalar» inside the sentence is the same word as the "Ilovalar" key, and the value quotes
    // that entry's Kazakh form «Қолданбалар».
    put("«Ilovalar» ro'yxatidan tanlangan telefon ilovasi o'z oynasida ochiladi. Yordamchi telefon o'chib yonguncha ishlaydi; keyin Wi-Fi ulangan paytda o'zi qayta yoqiladi.",
        "«Қолданбалар» тізімінен таңдалған телефон қолданбасы өз терезесінде ашылады. Көмекші телефон қайта қосылғанша жұмыс істейді; кейін Wi-Fi қосулы кезде өзі қайта іске қосылады.")
    // The English term "Wireless debugging" in parentheses is kept unchanged inside the Kazakh
    // value.
    put("Birinchi marta (telefonda, Wi-Fi ulangan holda): «Juftlash»ni bosing → Dasturchi sozlamalari → Simsiz tuzatish (Wireless debugging)ni yoqing → «Qurilmani kod bilan juftlash» → chiqqan 6 xonali kodni TooDrive bildirishnomasiga yozing.",
        "Алғаш рет (телефонда, Wi-Fi қосулы кезде): «Жұптау» түймесін басыңыз → Әзірлеуші опциялары → Сымсыз түзету (Wireless debugging) функциясын қосыңыз → «Құрылғыны жұптау кодымен жұптау» → шыққан 6 таңбалы кодты TooDrive хабарландыруына жазыңыз.")
    put("Telefon Wi-Fi'ga ulangan bo'lsin va Dasturchi sozlamalarida Simsiz tuzatish yoqilgan bo'lsin, keyin «Yoqish»ni bosing. Hali juftlanmagan bo'lsa — «Juftlash».",
        "Телефон Wi-Fi-ға қосылған және Әзірлеуші опцияларында Сымсыз түзету қосулы болсын, содан кейін «Қосу» түймесін басыңыз. Әлі жұпталмаған болса — «Жұптау».")
    // Short templates such as this and "Til: {0}" keep the colon and a single space before the
    // placeholder in both texts.
    put("Sabab: {0}", "Себебі: {0}")
    put("Bir necha soniya kuting.", "Бірнеше секунд күтіңіз.")

    put("Sayt qo'shish", "Сайт қосу")
    put("Boshqa sayt manzilini yozish uchun telefonda TooDrive'ni oching.",
        "Басқа сайт мекенжайын жазу үшін телефонда TooDrive-ты ашыңыз.")
    put("Boshlash", "Бастау")
    put("Yo'riqnoma: mashinaga ulash va ishlatish", "Нұсқаулық: көлікке қосу және пайдалану")
    put("Ochish", "Ашу")
    put("Til: {0}", "Тіл: {0}")
    put("O'zgartirish", "Өзгерту")

    put("Musiqa yo'q", "Музыка жоқ")
    put("Bildirishnomalarga ruxsat kerak", "Хабарландыруларға рұқсат қажет")
    put("Telefonda biror narsa ijro eting", "Телефонда бірдеңе ойнатыңыз")
    put("Yuklanmoqda…", "Жүктелуде…")

    // The key spans two lines with a parenthesised hint on the second, and the value keeps the
    // same split.
    put("Joylashuvga ruxsat bering\n(bosing — telefonda so'raladi)",
        "Орналасуға рұқсат беріңіз\n(басыңыз — телефонда сұралады)")
    put("Joylashuv hali aniqlanmagan", "Орналасу әлі анықталмаған")
    put("UV ma'lumotini yuklab bo'lmadi\n(qayta urinish uchun bosing)",
        "UV дерегін жүктеу мүмкін болмады\n(қайталау үшін басыңыз)")

    // UV индексі деңгейлері
    put("O'rtacha", "Орташа")
    // Keys are matched whole. "Juda yuqori" is its own entry and is never resolved through
    // "Yuqori", even though it contains that word in lowercase.
    put("Yuqori", "Жоғары")
    put("Juda yuqori", "Өте жоғары")
    put("Xavfli", "Қауіпті")

    // The percent sign is literal text after the placeholder. Filling {0} with 42 gives "Батарея
    // 42%".
    put("Batareya {0}%", "Батарея {0}%")
    put("Yoqilg'i {0}%", "Жанармай {0}%")
    put("{0} km qoldi", "{0} км қалды")
    put("{0} km yurilgan", "{0} км жүрілген")
    put("Mashinaga ulanmagan", "Көлікке қосылмаған")
    put("Android Auto'ga ulanganda chiqadi", "Android Auto-ға қосылғанда шығады")
    put("Ma'lumot yo'q", "Дерек жоқ")
    put("Bu mashina ma'lumot bermayapti yoki telefonda ruxsat berilmagan",
        "Бұл көлік дерек бермейді немесе телефонда рұқсат берілмеген")
    // This template and the bare unit "km/soat" near the top both produce "км/сағ", so a speed
    // shown with or without a number uses the same unit text.
    put("{0} km/soat", "{0} км/сағ")

    put("Javob", "Жауап")
    put("AVVALGILAR · {0}", "АЛДЫҢҒЫЛАР · {0}")
    put("Tozalash", "Тазалау")
    put("Telefon bildirishnomalarini ko'rsatish uchun ruxsat kerak.\nSozlamalar telefonda ochiladi.",
        "Телефон хабарландыруларын көрсету үшін рұқсат қажет.\nПараметрлер телефонда ашылады.")
    put("Ulanmoqda…", "Қосылуда…")
    put("Yangi bildirishnoma yo'q", "Жаңа хабарландыру жоқ")
    put("Yuborish", "Жіберу")
    put("Javob yozish", "Жауап жазу")
    // "Ha" and "Yo'q" are exact keys. "Yo'q" appearing at the end of other keys, such as "Musiqa
    // yo'q", has no effect on them.
    put("Ha", "Иә")
    put("Yo'q", "Жоқ")
    put("Hozir rulda, keyinroq yozaman", "Қазір рөлдемін, кейінірек жазамын")
    put("Qo'ng'iroq qilaman", "Қоңырау шаламын")
    put("Javob yozing…", "Жауап жазыңыз…")
    put("✓  Yuborildi: {0}", "✓  Жіберілді: {0}")
    put("Yuborib bo'lmadi — ilovaning o'zida javob bering",
        "Жіберу мүмкін болмады — қолданбаның өзінде жауап беріңіз")

    put("Bosh sahifa", "Басты бет")
    // Each key is translated as a whole. That is why "Xabarlar" alone gives "Хабарландырулар"
    // while "Oxirgi xabarlar" gives "Соңғы хабарлар".
    put("Xabarlar", "Хабарландырулар")
    put("Ilovalar", "Қолданбалар")
    put("Sozlamalar", "Параметрлер")

    put("Joylashuvga ruxsat berilmagan (telefonda so'raladi)",
        "Орналасуға рұқсат берілмеген (телефонда сұралады)")

    put("Oxirgi xabarlar", "Соңғы хабарлар")
    put("Oxirgi bildirishnomalar", "Соңғы хабарландырулар")
    put("Mashinaning tezlik o'lchagichi", "Көліктің жылдамдық өлшегіші")
    put("Yoqilg'i / batareya", "Жанармай / батарея")
    put("Darajasi, qolgan yurish masofasi, yoqilg'i turi", "Деңгейі, қалған жүріс қашықтығы, жанармай түрі")
    put("Bosib o'tilgan masofa", "Жүрілген қашықтық")
    put("Odometr va yo'l to'lovi kartasi holati", "Одометр және жол ақысы картасының күйі")
    put("Yo'nalish va tezlanish (g)", "Бағыт және үдеу (g)")
    put("Avtomobil (qisqa)", "Автокөлік (қысқа)")
    put("Tezlik, yoqilg'i, masofa bitta kartada", "Жылдамдық, жанармай, қашықтық бір картада")
    put("Musiqa", "Музыка")
    // Service names in the description stay in Latin script inside the Cyrillic value.
    put("YouTube, Spotify va boshqalarda ijro etilayotgan narsa", "YouTube, Spotify және басқаларында ойнап тұрған нәрсе")

    put("UV indeks", "UV индексі")
    put("Hozirgi daraja va 12 soatlik prognoz", "Қазіргі деңгей және 12 сағаттық болжам")
    put("Ob-havo", "Ауа райы")
    put("Hozirgi harorat va 12 soatlik prognoz", "Қазіргі температура және 12 сағаттық болжам")
    put("Telefon", "Телефон")
    put("Batareya quvvati va harorati", "Батарея заряды мен температурасы")
    put("Yangi xabar yo'q", "Жаңа хабар жоқ")
    put("Quvvatlanmoqda", "Зарядталуда")
    // The lowercase "batareya" and the capitalised "Batareya" are both present as distinct keys,
    // because lookups are case-sensitive.
    put("quvvat", "заряд")
    put("batareya", "батарея")

    put("Ob-havoni yuklab bo'lmadi\n(qayta urinish uchun bosing)",
        "Ауа райын жүктеу мүмкін болмады\n(қайталау үшін басыңыз)")

    // Ауа райы сипаттамалары
    put("Ochiq", "Ашық")
    // Weather descriptions are single phrases. "Qor" and "Qor bo'roni" are separate keys with
    // different values.
    put("Biroz bulutli", "Аздап бұлтты")
    put("Bulutli", "Бұлтты")
    put("Tuman", "Тұман")
    put("Mayda yomg'ir", "Сіркіреме жаңбыр")
    put("Yomg'ir", "Жаңбыр")
    put("Qor", "Қар")
    put("Jala", "Нөсер")
    put("Qor bo'roni", "Қарлы боран")
    put("Momaqaldiroq", "Найзағай")

    // These three keys map to themselves, so a lookup returns the same text. For example,
    // get("SHA512withRSA") equals "SHA512withRSA".
    put("serialNumber", "serialNumber")
    put("algorithmID", "algorithmID")
    put("SHA512withRSA", "SHA512withRSA")
    put("Juftlash kodi oynasi ochilgach, kodni shu yerga yozing",
        "Жұптау коды терезесі ашылған соң, кодты осы жерге жазыңыз")
    put("TooDrive: simsiz tuzatish bilan juftlash", "TooDrive: сымсыз түзету арқылы жұптау")
    put("Kodni kiritish", "Кодты енгізу")
    // The «…» names inside this message match the wording of the pairing steps given earlier, in
    // both languages.
    put("Juftlash oynasi topilmadi. Simsiz tuzatish → «Qurilmani kod bilan juftlash» oynasi ochiq turganda kodni qayta yozing.",
        "Жұптау терезесі табылмады. Сымсыз түзету → «Құрылғыны жұптау кодымен жұптау» терезесі ашық тұрғанда кодты қайта жазыңыз.")
    put("Juftlandi. TooDrive'ga qayting: telefon ilovalari endi oynalarda ochiladi.",
        "Жұпталды. TooDrive-қа оралыңыз: телефон қолданбалары енді терезелерде ашылады.")
    // The placeholder sits inside parentheses in both texts. Filling it with a reason string
    // leaves the parentheses around it.
    put("Juftlab bo'lmadi ({0}). Kodni tekshirib qayta yozing.",
        "Жұптау мүмкін болмады ({0}). Кодты тексеріп, қайта жазыңыз.")

    put("Xarita", "Карта")
    put("Video", "Видео")
    put("Messenjer", "Мессенджер")

    // Лицензия
    put("Litsenziya", "Лицензия")
    // License status labels. "Litsenziya", "Litsenziya kaliti" and "Litsenziya faol" are three
    // distinct keys, not prefixes of one another.
    put("Litsenziya kaliti", "Лицензия кілті")
    put("Litsenziya faol", "Лицензия белсенді")
    put("Litsenziya kalitini telefonda, TooDrive ilovasida kiriting.",
        "Лицензия кілтін телефонда, TooDrive қолданбасында енгізіңіз.")
    put("Sinov: {0}", "Сынақ: {0}")
    put("Sinov vaqti tugadi", "Сынақ уақыты аяқталды")
    put("Kodni telefon kamerasi bilan skanerlab, TooDrive'ni sotib oling. Keyin kalitni telefonda, TooDrive ilovasida kiriting.",
        "Кодты телефон камерасымен сканерлеп, TooDrive сатып алыңыз. Содан кейін кілтті телефонда, TooDrive қолданбасында енгізіңіз.")
    put("bir martalik to'lov", "бір реттік төлем")
    put("3 kun ichida pul to'liq qaytariladi", "3 күн ішінде ақша толық қайтарылады")
    put("Qayta tekshirish", "Қайта тексеру")
    put("Kalit tekshirilmoqda…", "Кілт тексерілуде…")
    put("Internet yo'q", "Интернет жоқ")
    put("Kalit mashinaga har ulanganda tekshiriladi. Telefonda internetni yoqing — TooDrive o'zi ochiladi.",
        "Кілт көлікке қосылған сайын тексеріледі. Телефонда интернетті қосыңыз — TooDrive өзі ашылады.")
    put("Kalit boshqa qurilmada", "Кілт басқа құрылғыда")
    // The key attaches a suffix to "Polar" with an apostrophe. The value writes "Polar" as a
    // separate word followed by "парақшаңызда".
    put("Bitta kalit bitta qurilmada ishlaydi. Polar'dagi sahifangizda eski qurilmani o'chiring, keyin kalitni shu telefonda qayta kiriting. Ilova qayta o'rnatilgan bo'lsa ham shunday qiling.",
        "Бір кілт бір құрылғыда жұмыс істейді. Polar парақшаңызда ескі құрылғыны өшіріп, кілтті осы телефонда қайта енгізіңіз. Қолданба қайта орнатылса да солай істеңіз.")
    put("Kalit bekor qilingan", "Кілт күші жойылған")
    put("Bu kalit endi ishlamaydi: puli qaytarilgan yoki o'chirilgan. Yangi kalitni telefonda, TooDrive ilovasida kiriting.",
        "Бұл кілт енді жұмыс істемейді: ақшасы қайтарылған немесе өшірілген. Жаңа кілтті телефонда, TooDrive қолданбасында енгізіңіз.")
    put("Litsenziya serveri javob bermadi", "Лицензия сервері жауап бермеді")
    put("Birozdan keyin TooDrive o'zi qayta urinadi.", "TooDrive біраздан кейін өзі қайталап көреді.")
    put("Birozdan keyin qayta urining.", "Біраздан кейін қайталап көріңіз.")
    put("Kalit saqlangan", "Кілт сақталған")
    put("Vaqt faqat TooDrive mashina ekranida ochiq turganda sanaladi. Keyin davom etish uchun kalit kerak bo'ladi.",
        "Уақыт TooDrive көлік экранында ашық тұрғанда ғана есептеледі. Одан кейін жалғастыру үшін кілт керек болады.")
    put("Mashina ekranida davom etish uchun TooDrive'ni sotib oling va kalitni shu yerda kiriting.",
        "Көлік экранында жалғастыру үшін TooDrive сатып алып, кілтті осы жерге енгізіңіз.")
    // The key masked or shown in {0} is substituted into a sentence that stays otherwise fixed.
    // The whole template must match for the lookup to succeed.
    put("Kalit: {0}. Shu qurilmaga bog'langan va mashinaga har ulanganda internet orqali tekshiriladi.",
        "Кілт: {0}. Ол осы құрылғыға байланған және көлікке қосылған сайын интернет арқылы тексеріледі.")
    put("Kalit xariddan keyin Polar yuborgan xatda va Polar'dagi sahifangizda turadi.",
        "Сатып алғаннан кейін кілт Polar жіберген хатта және Polar парақшаңызда болады.")
    put("Faollashtirish", "Белсендіру")
    put("Boshqa kalit kiritish", "Басқа кілт енгізу")
    // The price or label filled into {0} follows a dash in both languages. For example, filling it
    // with a price string gives "Сатып алу — " followed by that string.
    put("Sotib olish — {0}", "Сатып алу — {0}")
    put("Kalitlarim va qurilmalarim", "Кілттерім мен құрылғыларым")
    // The address placeholder comes last, after a colon and a space, in both key and value.
    put("Brauzer topilmadi. Manzil: {0}", "Браузер табылмады. Мекенжай: {0}")
    put("Bunday kalit topilmadi. Uni xatdan to'liq ko'chirib, qayta urining.",
        "Мұндай кілт табылмады. Оны хаттан толық көшіріп, қайталап көріңіз.")
    put("Bu kalit TooDrive uchun emas.", "Бұл кілт TooDrive үшін емес.")
    // This is the final put. After it the lambda ends and buildMap returns the finished map.
    put("Internet yo'q. Telefonni internetga ulab, qayta urining.",
        "Интернет жоқ. Телефонды интернетке қосып, қайталап көріңіз.")
}
