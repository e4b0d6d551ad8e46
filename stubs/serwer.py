#!/usr/bin/env python3
"""A stand-in for the planner's backend server, for local runs and tests; not the real server.

It answers every request the Android app makes, all paths on one origin (the app's Sesja.BASE),
from its own in-memory state: accounts and sessions, events with their views, comments,
attachments, reminders, links and sharing, relations, profile and settings, tickets, chat,
devices and the app version file. Accounts and starting data come from the data file, which is
only read; nothing is written back.

    python3 stubs/serwer.py [--port N] [--dane PATH]

Defaults: port 8765 and dane.json next to this file; --port 0 binds a free port. Listens on
127.0.0.1 only. The first line on stdout is "PORT <n>".
"""
import argparse
import calendar
import hashlib
import hmac
import json
import os
import re
import secrets
import threading
import traceback
from datetime import date, datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

COOKIE = "zadania_sesja"
NA_STRONE = 20
OSTATNIE_CHAT = 50
WIDOKI = ("dzis", "tydzien", "aktywne", "wszystkie", "wspolne", "udostepnione", "archiwum", "kalendarz")
WIDOCZNOSCI = ("prywatne", "wspolne")
JEDNOSTKI = ("godzina", "dzien", "tydzien", "miesiac", "rok")
TYPY_ZGL = {"blad": "Błąd", "propozycja": "Propozycja", "inne": "Inne"}
STATUSY_ZGL = {"nowe": "Nowe", "w_realizacji": "W realizacji", "rozwiazane": "Rozwiązane", "odrzucone": "Odrzucone"}
ZAMEK = threading.Lock()
S = None  # Stan, set in main()


class Blad(Exception):
    def __init__(self, kod, tekst):
        super().__init__(tekst)
        self.kod, self.tekst = kod, tekst


class Surowe:
    """An answer that is file bytes, not JSON."""
    def __init__(self, dane, mime):
        self.dane, self.mime = dane, mime or "application/octet-stream"


def teraz():
    return datetime.now().replace(microsecond=0)


def fmt(t):
    return t.strftime("%Y-%m-%d %H:%M:%S") if t else None


def data_ok(s):
    try:
        return date.fromisoformat(str(s)[:10]).isoformat()
    except ValueError:
        raise Blad(400, "Nieprawidłowa data")


def godzina_ok(s):
    if s in (None, ""):
        return None
    m = re.fullmatch(r"(\d{1,2}):(\d{2})(?::(\d{2}))?", str(s).strip())
    if not m or int(m[1]) > 23 or int(m[2]) > 59:
        raise Blad(400, "Nieprawidłowa godzina")
    return "%02d:%s:%s" % (int(m[1]), m[2], m[3] or "00")


def czas_ok(s):
    s = str(s or "").strip().replace("T", " ")
    d, _, g = s.partition(" ")
    return datetime.fromisoformat(data_ok(d) + " " + (godzina_ok(g) or "00:00:00"))


def liczba(v, co):
    try:
        return int(v)
    except (TypeError, ValueError):
        raise Blad(400, "Nieprawidłowa wartość: " + co)


def dodaj_okres(t, jednostka, n):
    if jednostka == "godzina":
        return t + timedelta(hours=n)
    if jednostka in ("dzien", "tydzien"):
        return t + timedelta(days=n * (7 if jednostka == "tydzien" else 1))
    miesiace = t.month - 1 + n * (12 if jednostka == "rok" else 1)
    r, m = t.year + miesiace // 12, miesiace % 12 + 1
    return t.replace(year=r, month=m, day=min(t.day, calendar.monthrange(r, m)[1]))


def rozmiar_label(n):
    return f"{n} B" if n < 1024 else f"{n / 1024:.0f} KB" if n < 1024 * 1024 else f"{n / 1048576:.1f} MB"


class Stan:
    def __init__(self, dane, katalog):
        self.dane, self.katalog, self.licznik = dane, katalog, {}
        self.konta = {}
        for k in dane["konta"]:
            self.konta[k["id"]] = dict(k, ustawienia={a: str(b) for a, b in k.get("ustawienia", {}).items()},
                                       chat_email=True, chat_push=True, rola=k.get("rola", "user"))
        self.sesje, self.wydarzenia, self.udostepnienia, self.linki = {}, {}, set(), {}
        self.przypomnienia, self.komentarze, self.zalaczniki, self.zrobione_log = {}, {}, {}, []
        self.relacje, self.zgloszenia, self.pokoje, self.wiadomosci = {}, {}, {}, {}
        self.odczyty, self.przyp_chat, self.emoji_uzycia, self.urzadzenia = {}, [], {}, []
        for r in dane.get("relacje", []):
            i = self.nowe_id("r")
            self.relacje[i] = {"id": i, "inicjator": self.konto_po(r["inicjator"])["id"],
                               "partner": self.konto_po(r["partner"])["id"], "status": r.get("status", "aktywna"),
                               "domyslna_widocznosc": r.get("domyslna_widocznosc", "prywatne")}
        for e in dane.get("wydarzenia", []):
            e = dict(e)
            autor = self.konto_po(e.pop("autor"))["id"]
            if "za_dni" in e:
                e["data_start"] = (date.today() + timedelta(days=e.pop("za_dni"))).isoformat()
            cykl = e.pop("cykl", None)
            w = self.nowe_wydarzenie(autor, e.pop("tytul"), e.pop("data_start", None),
                                     godzina_ok(e.pop("godzina_start", None)), zrodlo="dane", **e)
            if cykl:
                w.update(typ_powtarzalnosci_id=2, powtarzalnosc_konfig=konfig_cyklu(2, cykl))
        o = dane.get("pokoj_ogolny", {})
        i = self.nowe_id("p")
        self.pokoje[i] = {"id": i, "slug": o.get("slug", "ogolny"), "nazwa": o.get("nazwa", "Ogólny"),
                          "ikona": o.get("ikona"), "opis": o.get("opis"), "typ": "zespol", "uczestnicy": None}

    def nowe_id(self, rodzaj):
        self.licznik[rodzaj] = self.licznik.get(rodzaj, 0) + 1
        return self.licznik[rodzaj]

    def konto_po(self, login):
        login = str(login).strip().lower()
        return next((k for k in self.konta.values() if login and login in (k["login"].lower(), k["email"].lower())), None)

    def nazwa(self, uid):
        k = self.konta.get(uid)
        return (k["imie"] or k["login"]) if k else None

    def partnerzy(self, uid):
        return {r["partner"] if r["inicjator"] == uid else r["inicjator"] for r in self.relacje.values()
                if r["status"] == "aktywna" and uid in (r["inicjator"], r["partner"])}

    # ----- events -----

    def nowe_wydarzenie(self, autor, tytul, data_start=None, godzina=None, widocznosc="prywatne", zrodlo="android", **reszta):
        w = {"id": self.nowe_id("w"), "autor_id": autor, "tytul": tytul, "opis": None, "data_start": data_start,
             "godzina_start": godzina if data_start else None, "bez_terminu": 0 if data_start else 1,
             "status": "aktywne", "widocznosc": widocznosc, "zrodlo": zrodlo, "typ_powtarzalnosci_id": 1,
             "powtarzalnosc_konfig": None, "kategoria_nazwa": None, "kategoria_kolor": None,
             "priorytet_nazwa": None, "priorytet_kolor": None, "zrobione_przez": None, "zrobione_o": None,
             "created_at": fmt(teraz())}
        w.update(reszta)
        self.wydarzenia[w["id"]] = w
        return w

    def widoczne(self, w, uid):
        return (w["autor_id"] == uid or (w["id"], uid) in self.udostepnienia
                or (w["widocznosc"] == "wspolne" and uid in self.partnerzy(w["autor_id"])))

    def wyd(self, wid, uid, autor=False):
        w = self.wydarzenia.get(int(wid))
        if not w or not self.widoczne(w, uid):
            raise Blad(404, "Nie znaleziono wydarzenia")
        if autor and w["autor_id"] != uid:
            raise Blad(403, "Tylko autor może to zrobić")
        return w

    def start(self, w):
        """Start of the event as a datetime; an event without an hour starts at the author's default hour."""
        if not w["data_start"]:
            return None
        g = w["godzina_start"] or godzina_ok(self.konta[w["autor_id"]]["ustawienia"].get("domyslna_godzina") or "09:00")
        return datetime.fromisoformat(w["data_start"] + " " + g)

    def alarm(self, p):
        if p["data_alarmu"]:
            return datetime.fromisoformat(p["data_alarmu"])
        s = self.start(self.wydarzenia[p["wydarzenie_id"]])
        return s - timedelta(minutes=p["minuty_przed"]) if s else None

    def wyd_json(self, w):
        a, zr = self.konta[w["autor_id"]], self.konta.get(w["zrobione_przez"])
        alarmy = sorted(t for t in (self.alarm(p) for p in self.przypomnienia.values() if p["wydarzenie_id"] == w["id"])
                        if t and t > teraz()) if w["status"] == "aktywne" else []
        return {"id": w["id"], "tytul": w["tytul"], "opis": w["opis"], "data_start": w["data_start"],
                "godzina_start": w["godzina_start"], "bez_terminu": w["bez_terminu"], "status": w["status"],
                "autor_id": a["id"], "autor_login": a["login"], "autor_imie": a["imie"],
                "widocznosc_typ": w["widocznosc"], "zrodlo": w["zrodlo"],
                "typ_powtarzalnosci_id": w["typ_powtarzalnosci_id"], "powtarzalnosc_konfig": w["powtarzalnosc_konfig"],
                "kategoria_nazwa": w["kategoria_nazwa"], "kategoria_kolor": w["kategoria_kolor"],
                "priorytet_nazwa": w["priorytet_nazwa"], "priorytet_kolor": w["priorytet_kolor"],
                "przypomnienia_aktywne": len(alarmy),
                "przypomnienia_aktywne_label": alarmy[0].strftime("%Y-%m-%d %H:%M") if alarmy else None,
                "zrobione_przez_login": zr and zr["login"], "zrobione_przez_imie": zr and zr["imie"],
                "zrobione_o": w["zrobione_o"], "created_at": w["created_at"]}

    def nastepny_termin(self, w):
        """Next date of a cycled event after the current one and after now; None ends the cycle."""
        if w["typ_powtarzalnosci_id"] == 1 or not w["data_start"] or not w["powtarzalnosc_konfig"]:
            return None
        k, ma_godz = json.loads(w["powtarzalnosc_konfig"]), bool(w["godzina_start"])
        start = datetime.fromisoformat(w["data_start"] + " " + (w["godzina_start"] or "00:00:00"))
        klucz = (lambda t: t) if ma_godz or k.get("jednostka") == "godzina" else (lambda t: t.date())
        prog = max(klucz(start), klucz(teraz()))
        if w["typ_powtarzalnosci_id"] == 2:
            t = dodaj_okres(start, k["jednostka"], k["liczba"])
            while klucz(t) <= prog:
                t = dodaj_okres(t, k["jednostka"], k["liczba"])
            return t, ma_godz or k["jednostka"] == "godzina"
        daty = sorted(datetime.fromisoformat(d["data"] + " " + (godzina_ok(d.get("godzina")) or "00:00:00"))
                      for d in k.get("daty", []))
        t = next((t for t in daty if klucz(t) > prog), None)
        return t and (t, ma_godz or any(d.get("godzina") for d in k.get("daty", [])))

    def oznacz_zrobione(self, w, uid):
        if w["status"] == "zrobione":
            return None
        self.zrobione_log.append((uid, w["id"], teraz()))
        w.update(zrobione_przez=uid, zrobione_o=fmt(teraz()))
        nast = self.nastepny_termin(w)
        if not nast:
            w["status"] = "zrobione"
            return None
        t, z_godz = nast
        w.update(data_start=t.date().isoformat(), godzina_start=t.strftime("%H:%M:%S") if z_godz else None, bez_terminu=0)
        return t.strftime("%Y-%m-%d %H:%M") if z_godz else t.date().isoformat()

    def nowy_zalacznik(self, czesc, **gdzie):
        i = self.nowe_id("z")
        self.zalaczniki[i] = dict(id=i, nazwa=czesc["plik"] or "plik", mime=czesc["mime"], dane=czesc["dane"], **gdzie)
        return self.zalaczniki[i]

    # ----- chat -----

    def pokoj(self, slug, uid):
        p = next((p for p in self.pokoje.values() if p["slug"] == slug), None)
        if not p or (p["uczestnicy"] and uid not in p["uczestnicy"]):
            raise Blad(404, "Nie ma takiego pokoju")
        return p

    def pokoj_json(self, p, uid):
        znacznik = self.odczyty.get((uid, p["id"]), 0)
        o = {k: p[k] for k in ("id", "slug", "nazwa", "ikona", "opis", "typ")}
        o["nieprzeczytane"] = sum(1 for m in self.wiadomosci.values() if m["pokoj_id"] == p["id"]
                                  and m["autor_id"] != uid and not m["usunieta"] and m["id"] > znacznik)
        if p["uczestnicy"]:
            inny = next(u for u in p["uczestnicy"] if u != uid)
            o.update(nazwa=self.nazwa(inny), ikona=self.konta[inny]["ikona"], partner_id=inny,
                     uczestnicy=[{"id": u, "ikona": self.konta[u]["ikona"]} for u in p["uczestnicy"]])
        return o

    def wiad(self, mid, uid):
        m = self.wiadomosci.get(int(mid))
        if not m:
            raise Blad(404, "Nie ma takiej wiadomości")
        p = self.pokoje[m["pokoj_id"]]
        self.pokoj(p["slug"], uid)
        return m

    def wiad_json(self, m, uid):
        cel = self.wiadomosci.get(m["reply_to_id"])
        u = m["usunieta"]
        return {"id": m["id"], "pokoj_id": m["pokoj_id"], "autor_id": m["autor_id"], "autor": self.nazwa(m["autor_id"]),
                "autor_login": self.konta[m["autor_id"]]["login"], "tresc": "" if u else m["tresc"],
                "moje": m["autor_id"] == uid,
                "nieprzeczytana": m["autor_id"] != uid and m["id"] > self.odczyty.get((uid, m["pokoj_id"]), 0),
                "usunieta": u, "usunieto_label": "Wiadomość usunięta" if u else None, "usunieto_at": m["usunieto_at"],
                "created_at": m["created_at"], "edytowano_o": None, "reply_to_id": m["reply_to_id"],
                "reply_author": cel and self.nazwa(cel["autor_id"]),
                "reply_preview": cel and ("" if cel["usunieta"] else cel["tresc"][:80]),
                "watek_root_id": m["watek_root_id"], "watek_token": m["watek_token"],
                "watek_ile": sum(1 for x in self.wiadomosci.values() if x["watek_root_id"] == m["id"] and not x["usunieta"]),
                "zalaczniki": [] if u else [{"id": z["id"], "nazwa_pliku": z["nazwa"], "mime": z["mime"],
                                             "rozmiar_label": rozmiar_label(len(z["dane"])),
                                             "url": f"/api/chat/zalaczniki/{z['id']}/pobierz"}
                                            for z in self.zalaczniki.values() if z.get("wiadomosc_id") == m["id"]],
                "reakcje": [{"emoji": e, "liczba": len(us), "uzytkownicy": [self.nazwa(x) for x in us], "moje": uid in us}
                            for e, us in m["reakcje"].items() if us]}

    def emotikony(self, uid):
        return list(dict.fromkeys(self.emoji_uzycia.get(uid, []) + self.dane.get("emotikony", [])))


TRASY = []


def trasa(metoda, wzor, publiczna=False):
    def dekorator(f):
        TRASY.append((metoda, re.compile(wzor), f, publiczna))
        return f
    return dekorator


# ---------------------------------------------------------------- auth, version, device

@trasa("POST", "/api/zaloguj", publiczna=True)
def zaloguj(z):
    d = z.dane()
    k = S.konto_po(d.get("login", ""))
    h = k and k["haslo"]
    if not k or not hmac.compare_digest(h["hash"], hashlib.pbkdf2_hmac(
            "sha256", str(d.get("haslo", "")).encode(), bytes.fromhex(h["sol"]), h["iteracje"]).hex()):
        raise Blad(401, "Nieprawidłowy login lub hasło")
    token = secrets.token_urlsafe(32)
    S.sesje[token] = {"uid": k["id"], "uzyta": teraz(), "klient": str(d.get("klient") or "www")}
    z.naglowki_odp.append(("Set-Cookie", f"{COOKIE}={token}; Path=/; HttpOnly"))
    return {"uzytkownik": {"id": k["id"], "imie": k["imie"], "login": k["login"]}}


@trasa("POST", "/api/poprosOLink", publiczna=True)
def popros_o_link(z):
    z.dane()
    return {"komunikat": "Jeśli konto istnieje, wysłaliśmy link logowania na jego adres e-mail."}


@trasa("GET", "/pobierz/planer-wersja.json", publiczna=True)
def wersja(z):
    w = S.dane.get("wersja", {})
    plik = os.path.join(S.katalog, w.get("apk", ""))
    dane = open(plik, "rb").read() if w.get("apk") and os.path.isfile(plik) else None
    return {"versionCode": w.get("versionCode", 0), "versionName": w.get("versionName", ""),
            "url": "/pobierz/" + w.get("apk", ""), "sha256": dane and hashlib.sha256(dane).hexdigest(),
            "rozmiar": dane and len(dane)}


@trasa("GET", r"/pobierz/([^/]+)", publiczna=True)
def pobierz_apk(z, nazwa):
    apk = S.dane.get("wersja", {}).get("apk")
    plik = os.path.join(S.katalog, apk or "")
    if nazwa != apk or not os.path.isfile(plik):
        raise Blad(404, "Nie ma takiego pliku")
    return Surowe(open(plik, "rb").read(), "application/vnd.android.package-archive")


@trasa("GET", "/pomoc", publiczna=True)
def pomoc(z):
    return Surowe("""<!DOCTYPE html>
<html lang="pl"><head><meta charset="utf-8"><title>Planer — pomoc</title></head><body>
<h1>Planer — pomoc</h1>
<p><b>Ekran główny</b>: zakładki Aktywne, Dziś, Tydzień, Wszystkie, Wspólne, Udostępnione i Archiwum, szukanie,
planer na 1–3 dni i kalendarz miesięczny. Dotknięcie zadania: Zrobione, odłożenie, Edytuj, Usuń albo Szczegóły.</p>
<p><b>Dodawanie</b>: jedna linia tekstu albo data i godzina, przypomnienie, cykl i widoczność (prywatne lub wspólne).</p>
<p><b>Szczegóły</b>: termin, cykl, komentarze, notatki głosowe, przypomnienia i udostępnianie.</p>
<p><b>Czat</b>: pokoje, rozmowy prywatne, wątki, reakcje i przypomnienia o wiadomościach.</p>
<p><b>Ustawienia</b>: współpraca z partnerem, reguły, interwały, widżety i zgłoszenia.</p>
<p>Bez sieci nowe zadania i akcje na nich czekają w kolejce i wysyłają się same po powrocie sieci.</p>
</body></html>
""".encode(), "text/html; charset=utf-8")


@trasa("POST", "/api/urzadzenia")
def urzadzenia(z):
    d = z.dane()
    token = str(d.get("fcm_token") or "").strip()
    if not token:
        raise Blad(400, "Brak tokenu urządzenia")
    S.urzadzenia[:] = [u for u in S.urzadzenia if u["fcm_token"] != token]
    S.urzadzenia.append({"uid": z.uid, "fcm_token": token, "nazwa": d.get("nazwa"), "system": d.get("system"),
                         "od": fmt(teraz())})
    return {"ok": True}


# ---------------------------------------------------------------- events

def w_widoku(w, widok, uid):
    aktywne, d = w["status"] == "aktywne", w["data_start"]
    if widok == "dzis":
        return aktywne and d == date.today().isoformat()
    if widok == "tydzien":
        pon = date.today() - timedelta(days=date.today().weekday())
        return aktywne and bool(d) and pon.isoformat() <= d <= (pon + timedelta(days=6)).isoformat()
    if widok == "aktywne":
        return aktywne
    if widok == "wspolne":
        return aktywne and w["widocznosc"] == "wspolne"
    if widok == "udostepnione":
        return aktywne and any(x == w["id"] and (u == uid or w["autor_id"] == uid) for x, u in S.udostepnienia)
    if widok == "archiwum":
        return not aktywne
    return True


@trasa("GET", "/api/wydarzenia")
def lista_wydarzen(z):
    widok, wid = z.q.get("widok") or "aktywne", z.q.get("widocznosc")
    od, do = (data_ok(z.q[k]) if z.q.get(k) else None for k in ("data_od", "data_do"))
    if widok not in WIDOKI:
        raise Blad(400, "Nieznany widok")
    lista = [w for w in S.wydarzenia.values() if S.widoczne(w, z.uid) and w_widoku(w, widok, z.uid)
             and (not od or (w["data_start"] or "") >= od) and (not do or (w["data_start"] or "~") <= do)
             and (wid not in WIDOCZNOSCI or w["widocznosc"] == wid)]
    if widok == "archiwum":
        lista.sort(key=lambda w: (w["zrobione_o"] or "", w["id"]), reverse=True)
    else:
        lista.sort(key=lambda w: (w["data_start"] is None, w["data_start"] or "", w["godzina_start"] or "", w["id"]))
    strona = max(1, liczba(z.q.get("strona") or 1, "strona"))
    wiecej = False
    if not od and not do:
        wiecej = len(lista) > strona * NA_STRONE
        lista = lista[(strona - 1) * NA_STRONE:strona * NA_STRONE]
    u = S.konta[z.uid]["ustawienia"]
    planner = {k: u.get(k) or v for k, v in (("noc_start", "00:00:00"), ("noc_koniec", "05:59:00"),
               ("wieczor_start", "22:00:00"), ("wieczor_koniec", "23:59:00"),
               ("planner_zwinieta_noc", "1"), ("planner_zwiniety_wieczor", "1"))}
    return {"wydarzenia": [S.wyd_json(w) for w in lista], "has_more": wiecej, "strona": strona, "planner": planner}


@trasa("POST", "/api/wydarzenia")
def dodaj_wydarzenie(z):
    d = z.dane()
    widocznosc = d.get("widocznosc") or "prywatne"
    if widocznosc not in WIDOCZNOSCI:
        raise Blad(400, "Nieznana widoczność")
    if "tekst_naturalny" in d:
        tytul, data, godz, zrodlo = str(d["tekst_naturalny"] or "").strip(), None, None, "tekst"
    else:
        tytul, zrodlo = str(d.get("tytul") or "").strip(), "android"
        if str(d.get("bez_terminu", 0)) == "1":
            data = godz = None
        elif not d.get("data_start"):
            raise Blad(400, "Podaj datę albo utwórz zadanie bez terminu")
        else:
            data, godz = data_ok(d["data_start"]), godzina_ok(d.get("godzina_start"))
    if not tytul:
        raise Blad(400, "Podaj tytuł")
    w = S.nowe_wydarzenie(z.uid, tytul, data, godz, widocznosc, zrodlo,
                          kanaly=d.get("kanaly") or [], wyprzedzenia=d.get("wyprzedzenia") or [])
    return 201, {"id": w["id"], "wydarzenie": S.wyd_json(w)}


@trasa("GET", r"/api/wydarzenia/(\d+)")
def pobierz_wydarzenie(z, wid):
    return {"wydarzenie": S.wyd_json(S.wyd(wid, z.uid))}


def konfig_cyklu(typ, konfig):
    if typ == 1:
        return None
    k = json.loads(konfig) if isinstance(konfig, str) else konfig
    if typ == 2 and (not isinstance(k, dict) or k.get("jednostka") not in JEDNOSTKI or liczba(k.get("liczba"), "liczba") < 1):
        raise Blad(400, "Nieprawidłowa reguła powtarzania")
    if typ == 3 and (not isinstance(k, dict) or not k.get("daty")):
        raise Blad(400, "Podaj daty")
    if typ == 3:
        k = {"daty": [{"data": data_ok(x["data"]), "godzina": godzina_ok(x.get("godzina"))} for x in k["daty"]]}
    return json.dumps(k if typ == 3 else {"jednostka": k["jednostka"], "liczba": int(k["liczba"])}, ensure_ascii=False)


@trasa("PUT", r"/api/wydarzenia/(\d+)")
def edytuj_wydarzenie(z, wid):
    w, d = S.wyd(wid, z.uid), z.dane()
    nowe = {}
    if "tytul" in d:
        nowe["tytul"] = str(d["tytul"] or "").strip()
        if not nowe["tytul"]:
            raise Blad(400, "Podaj tytuł")
    if "data_start" in d:
        nowe["data_start"] = data_ok(d["data_start"]) if d["data_start"] else None
        nowe["bez_terminu"] = 0 if nowe["data_start"] else 1
    if "godzina_start" in d:
        nowe["godzina_start"] = godzina_ok(d["godzina_start"])
    if "typ_powtarzalnosci_id" in d:
        nowe["typ_powtarzalnosci_id"] = liczba(d["typ_powtarzalnosci_id"], "typ_powtarzalnosci_id")
        if nowe["typ_powtarzalnosci_id"] not in (1, 2, 3):
            raise Blad(400, "Nieznany typ powtarzania")
    typ = nowe.get("typ_powtarzalnosci_id", w["typ_powtarzalnosci_id"])
    if "powtarzalnosc_konfig" in d or "typ_powtarzalnosci_id" in d:
        try:
            nowe["powtarzalnosc_konfig"] = konfig_cyklu(typ, d.get("powtarzalnosc_konfig", w["powtarzalnosc_konfig"]))
        except (ValueError, TypeError, KeyError):
            raise Blad(400, "Nieprawidłowa konfiguracja powtarzania")
    w.update(nowe)
    if not w["data_start"]:
        w["godzina_start"] = None
    return {"ok": True, "wydarzenie": S.wyd_json(w)}


@trasa("DELETE", r"/api/wydarzenia/(\d+)")
def usun_wydarzenie(z, wid):
    w = S.wyd(wid, z.uid, autor=True)
    del S.wydarzenia[w["id"]]
    S.udostepnienia = {x for x in S.udostepnienia if x[0] != w["id"]}
    S.linki.pop(w["id"], None)
    for slownik in (S.przypomnienia, S.komentarze, S.zalaczniki):
        for k in [k for k, v in slownik.items() if v.get("wydarzenie_id") == w["id"]]:
            del slownik[k]
    return {"ok": True}


@trasa("POST", r"/api/wydarzenia/(\d+)/zrobione")
def zrobione(z, wid):
    return {"ok": True, "nastepna_data": S.oznacz_zrobione(S.wyd(wid, z.uid), z.uid)}


@trasa("POST", "/api/wydarzenia/zrobione-batch")
def zrobione_batch(z):
    ids = z.dane().get("ids")
    if not isinstance(ids, list):
        raise Blad(400, "Podaj listę ids")
    wyd = [S.wyd(i, z.uid) for i in ids]
    return {"ok": True, "nastepne": {str(w["id"]): S.oznacz_zrobione(w, z.uid) for w in wyd}}


@trasa("POST", r"/api/wydarzenia/(\d+)/przywroc")
def przywroc(z, wid):
    S.wyd(wid, z.uid).update(status="aktywne", zrobione_przez=None, zrobione_o=None)
    return {"ok": True}


@trasa("POST", r"/api/wydarzenia/(\d+)/snooze")
def snooze(z, wid):
    w, d = S.wyd(wid, z.uid), z.dane()
    if "minuty" in d:
        t = teraz() + timedelta(minutes=liczba(d["minuty"], "minuty"))
    elif d.get("do_iso"):
        t = czas_ok(d["do_iso"])
    else:
        raise Blad(400, "Podaj minuty albo do_iso")
    w.update(data_start=t.date().isoformat(), godzina_start=t.strftime("%H:%M:%S"), bez_terminu=0)
    return {"ok": True, "data_start": w["data_start"], "godzina_start": w["godzina_start"]}


@trasa("PUT", r"/api/wydarzenia/(\d+)/tytul")
def zmien_tytul(z, wid):
    w, tytul = S.wyd(wid, z.uid), str(z.dane().get("tytul") or "").strip()
    if not tytul:
        raise Blad(400, "Tytuł nie może być pusty")
    w["tytul"] = tytul
    return {"ok": True}


@trasa("PUT", r"/api/wydarzenia/(\d+)/widocznosc")
def zmien_widocznosc(z, wid):
    w, widocznosc = S.wyd(wid, z.uid, autor=True), z.dane().get("widocznosc")
    if widocznosc not in WIDOCZNOSCI:
        raise Blad(400, "Nieznana widoczność")
    w["widocznosc"] = widocznosc
    return {"ok": True}


@trasa("PUT", r"/api/wydarzenia/(\d+)/termin")
def ustaw_termin(z, wid):
    w, d = S.wyd(wid, z.uid), z.dane()
    w.update(data_start=data_ok(d.get("data_start")), godzina_start=godzina_ok(d.get("godzina_start")), bez_terminu=0)
    return {"ok": True}


@trasa("PUT", r"/api/wydarzenia/(\d+)/cykl")
def ustaw_cykl(z, wid):
    w, d = S.wyd(wid, z.uid), z.dane()
    typ = {"jednorazowy": 1, "regularny": 2, "nieregularny": 3}.get(d.get("tryb"))
    if not typ:
        raise Blad(400, "Nieznany tryb cyklu")
    try:
        konfig = konfig_cyklu(typ, d)
    except (ValueError, TypeError, KeyError):
        raise Blad(400, "Nieprawidłowe daty")
    w.update(typ_powtarzalnosci_id=typ, powtarzalnosc_konfig=konfig)
    if typ == 3:  # the event starts at its first date still ahead, else at its last one
        daty = sorted((x["data"], x["godzina"] or "") for x in json.loads(konfig)["daty"])
        chwila = (date.today().isoformat(), teraz().strftime("%H:%M:%S"))
        d0, g0 = next((x for x in daty if x >= chwila), daty[-1])
        w.update(data_start=d0, godzina_start=g0 or None, bez_terminu=0)
    return {"ok": True}


@trasa("GET", r"/api/wydarzenia/(\d+)/udostepnienia")
def udostepnienia(z, wid):
    w = S.wyd(wid, z.uid)
    return {"udostepniono": [{"uzytkownik_id": u, "login": S.konta[u]["login"], "imie": S.konta[u]["imie"]}
                             for x, u in sorted(S.udostepnienia) if x == w["id"]]}


@trasa("POST", r"/api/wydarzenia/(\d+)/udostepnij")
def udostepnij(z, wid):
    w, u = S.wyd(wid, z.uid, autor=True), liczba(z.dane().get("uzytkownik_id"), "uzytkownik_id")
    if u not in S.partnerzy(z.uid):
        raise Blad(400, "Można udostępnić tylko osobie, z którą współpracujesz")
    S.udostepnienia.add((w["id"], u))
    return {"ok": True}


@trasa("DELETE", r"/api/wydarzenia/(\d+)/udostepnij/(\d+)")
def cofnij_udostepnienie(z, wid, uid):
    w = S.wyd(wid, z.uid, autor=True)
    S.udostepnienia.discard((w["id"], int(uid)))
    return {"ok": True}


def komentarz_json(k):
    a = S.konta[k["autor_id"]]
    return {"id": k["id"], "tresc": k["tresc"], "autor_id": a["id"], "autor_login": a["login"], "autor_imie": a["imie"],
            "created_at": k["created_at"], "typ": k["typ"], "audio_zalacznik_id": k.get("audio_zalacznik_id"),
            "audio_nazwa_pliku": k.get("audio_nazwa_pliku")}


def nowy_komentarz(wid, uid, tresc, typ="tekst", **audio):
    i = S.nowe_id("k")
    S.komentarze[i] = dict(id=i, wydarzenie_id=wid, autor_id=uid, tresc=tresc, typ=typ, created_at=fmt(teraz()), **audio)
    return S.komentarze[i]


@trasa("GET", r"/api/wydarzenia/(\d+)/komentarze")
def komentarze(z, wid):
    w = S.wyd(wid, z.uid)
    return {"komentarze": [komentarz_json(k) for k in S.komentarze.values() if k["wydarzenie_id"] == w["id"]]}


@trasa("POST", r"/api/wydarzenia/(\d+)/komentarze")
def dodaj_komentarz(z, wid):
    w, tresc = S.wyd(wid, z.uid), str(z.dane().get("tresc") or "").strip()
    if not tresc:
        raise Blad(400, "Komentarz nie może być pusty")
    return 201, {"ok": True, "komentarz": komentarz_json(nowy_komentarz(w["id"], z.uid, tresc))}


def plik_z(z):
    czesc = next((c for c in z.czesci() if c["nazwa"] == "plik" and c["plik"] is not None), None)
    if not czesc or not czesc["dane"]:
        raise Blad(400, "Brak pliku")
    return czesc


@trasa("POST", r"/api/wydarzenia/(\d+)/komentarze/audio")
def komentarz_audio(z, wid):
    w = S.wyd(wid, z.uid)
    zal = S.nowy_zalacznik(plik_z(z), wydarzenie_id=w["id"])
    k = nowy_komentarz(w["id"], z.uid, "", "audio", audio_zalacznik_id=zal["id"], audio_nazwa_pliku=zal["nazwa"])
    return 201, {"ok": True, "komentarz": komentarz_json(k)}


@trasa("DELETE", r"/api/komentarze/(\d+)")
def usun_komentarz(z, kid):
    k = S.komentarze.get(int(kid))
    if not k or not S.widoczne(S.wydarzenia[k["wydarzenie_id"]], z.uid):
        raise Blad(404, "Nie ma takiego komentarza")
    if k["autor_id"] != z.uid:
        raise Blad(403, "Możesz usunąć tylko własny komentarz")
    del S.komentarze[k["id"]]
    S.zalaczniki.pop(k.get("audio_zalacznik_id"), None)
    return {"ok": True}


@trasa("POST", r"/api/wydarzenia/(\d+)/zalaczniki/plik")
def dodaj_zalacznik(z, wid):
    zal = S.nowy_zalacznik(plik_z(z), wydarzenie_id=S.wyd(wid, z.uid)["id"])
    return 201, {"ok": True, "zalacznik": {"id": zal["id"], "nazwa_pliku": zal["nazwa"], "mime": zal["mime"],
                                           "rozmiar": len(zal["dane"])}}


@trasa("GET", r"/api/zalaczniki/(\d+)/pobierz")
def pobierz_zalacznik(z, zid):
    zal = S.zalaczniki.get(int(zid))
    if not zal or "wydarzenie_id" not in zal or not S.widoczne(S.wydarzenia[zal["wydarzenie_id"]], z.uid):
        raise Blad(404, "Nie ma takiego załącznika")
    return Surowe(zal["dane"], zal["mime"])


@trasa("GET", r"/api/wydarzenia/(\d+)/link")
def pobierz_link(z, wid):
    token = S.linki.get(S.wyd(wid, z.uid)["id"])
    if not token:
        raise Blad(404, "Wydarzenie nie ma linku")
    return {"token": token}


@trasa("POST", r"/api/wydarzenia/(\d+)/link")
def utworz_link(z, wid):
    w = S.wyd(wid, z.uid, autor=True)
    return 201, {"token": S.linki.setdefault(w["id"], secrets.token_urlsafe(16))}


@trasa("DELETE", r"/api/wydarzenia/(\d+)/link")
def usun_link(z, wid):
    S.linki.pop(S.wyd(wid, z.uid, autor=True)["id"], None)
    return {"ok": True}


@trasa("GET", r"/api/wydarzenia/(\d+)/przypomnienia-dodatkowe")
def przypomnienia(z, wid):
    w = S.wyd(wid, z.uid)
    return {"przypomnienia": [{k: p[k] for k in ("id", "tryb", "minuty_przed", "data_alarmu")}
                              for p in S.przypomnienia.values() if p["wydarzenie_id"] == w["id"]]}


@trasa("POST", r"/api/wydarzenia/(\d+)/przypomnienia-dodatkowe")
def dodaj_przypomnienie(z, wid):
    w, d = S.wyd(wid, z.uid), z.dane()
    tryb, minuty, alarm = d.get("tryb"), None, None
    if tryb == "absolutne":
        alarm = fmt(czas_ok(d.get("data_alarmu")))
    elif tryb in ("przed", "za"):
        m = liczba(d.get("minuty"), "minuty")
        if m < 0:
            raise Blad(400, "Liczba minut nie może być ujemna")
        if tryb == "przed" and not w["data_start"]:
            raise Blad(400, "Wydarzenie nie ma terminu")
        minuty, alarm = (m, None) if tryb == "przed" else (None, fmt(teraz() + timedelta(minutes=m)))
    else:
        raise Blad(400, "Nieznany tryb przypomnienia")
    i = S.nowe_id("pd")
    S.przypomnienia[i] = {"id": i, "wydarzenie_id": w["id"], "tryb": tryb, "minuty_przed": minuty, "data_alarmu": alarm}
    return 201, {"ok": True, "id": i}


@trasa("DELETE", r"/api/wydarzenia/(\d+)/przypomnienia-dodatkowe/(\d+)")
def usun_przypomnienie(z, wid, pid):
    w, p = S.wyd(wid, z.uid), S.przypomnienia.get(int(pid))
    if not p or p["wydarzenie_id"] != w["id"]:
        raise Blad(404, "Nie ma takiego przypomnienia")
    del S.przypomnienia[p["id"]]
    return {"ok": True}


@trasa("GET", "/api/szukaj")
def szukaj(z):
    q = (z.q.get("q") or "").strip().lower()
    if not q:
        return {"wyniki": []}
    wyniki = [w for w in S.wydarzenia.values() if S.widoczne(w, z.uid) and q in w["tytul"].lower()]
    wyniki.sort(key=lambda w: (w["status"] != "aktywne", w["data_start"] is None, w["data_start"] or "", w["id"]))
    return {"wyniki": [S.wyd_json(w) for w in wyniki]}


@trasa("POST", "/api/import/ics")
def import_ics(z):
    tekst = plik_z(z)["dane"].decode("utf-8", "replace")
    linie = re.sub(r"\r?\n[ \t]", "", tekst).splitlines()  # unfold continued lines
    if "BEGIN:VCALENDAR" not in (l.strip().upper() for l in linie):
        raise Blad(400, "To nie jest plik kalendarza (.ics)")
    dodano, ev = 0, None
    for l in linie:
        nazwa, _, wartosc = l.partition(":")
        klucz = nazwa.split(";")[0].strip().upper()
        if klucz == "BEGIN" and wartosc.strip().upper() == "VEVENT":
            ev = {}
        elif klucz == "END" and wartosc.strip().upper() == "VEVENT" and ev is not None:
            tytul = re.sub(r"\\([,;\\])", r"\1", ev.get("SUMMARY", "").replace("\\n", " ").replace("\\N", " ")).strip()
            m = re.match(r"(\d{4})(\d{2})(\d{2})(?:T(\d{2})(\d{2})(\d{2})?(Z)?)?", ev.get("DTSTART", "").strip())
            if tytul and m:
                t = datetime(*map(int, m.groups()[:3]), int(m[4] or 0), int(m[5] or 0), int(m[6] or 0))
                if m[7]:  # UTC → local time of this machine
                    t = t.replace(tzinfo=timezone.utc).astimezone().replace(tzinfo=None)
                S.nowe_wydarzenie(z.uid, tytul, t.date().isoformat(), t.strftime("%H:%M:%S") if m[4] else None,
                                  zrodlo="ics")
                dodano += 1
            ev = None
        elif ev is not None and klucz in ("SUMMARY", "DTSTART"):
            ev[klucz] = wartosc
    return {"ok": True, "dodano": dodano}


@trasa("GET", "/api/statystyki")
def statystyki(z):
    dzis = date.today()
    pon = dzis - timedelta(days=dzis.weekday())
    dni = [t.date() for u, _, t in S.zrobione_log if u == z.uid]
    aktywne = [w for w in S.wydarzenia.values() if S.widoczne(w, z.uid) and w["status"] == "aktywne"]
    seria, d = 0, dzis if dzis in dni else dzis - timedelta(days=1)
    while d in dni:
        seria, d = seria + 1, d - timedelta(days=1)
    kategorie = {}
    for w in aktywne:
        if w["kategoria_nazwa"]:
            k = kategorie.setdefault(w["kategoria_nazwa"], {"nazwa": w["kategoria_nazwa"], "kolor": w["kategoria_kolor"], "liczba": 0})
            k["liczba"] += 1
    return {"dzis_zrobione": sum(1 for d in dni if d == dzis), "tydzien_zrobione": sum(1 for d in dni if d >= pon),
            "miesiac_zrobione": sum(1 for d in dni if (d.year, d.month) == (dzis.year, dzis.month)),
            "aktywne": len(aktywne), "zalegle": sum(1 for w in aktywne if w["data_start"] and (
                w["data_start"] < dzis.isoformat() or (w["data_start"] == dzis.isoformat()
                                                       and (w["godzina_start"] or "99") < teraz().strftime("%H:%M:%S")))),
            "streak": seria, "kategorie": sorted(kategorie.values(), key=lambda k: (-k["liczba"], k["nazwa"]))}


# ---------------------------------------------------------------- relations, profile, settings

def relacja(rid, uid):
    r = S.relacje.get(int(rid))
    if not r or uid not in (r["inicjator"], r["partner"]):
        raise Blad(404, "Nie ma takiej relacji")
    return r


@trasa("GET", "/api/relacje")
def relacje(z):
    wynik = []
    for r in S.relacje.values():
        if z.uid in (r["inicjator"], r["partner"]):
            i, p = S.konta[r["inicjator"]], S.konta[r["partner"]]
            wynik.append({"id": r["id"], "inicjator_id": i["id"], "inicjator_login": i["login"], "inicjator_imie": i["imie"],
                          "partner_id": p["id"], "partner_login": p["login"], "partner_imie": p["imie"],
                          "status": r["status"], "domyslna_widocznosc": r["domyslna_widocznosc"],
                          "ja_inicjator": 1 if r["inicjator"] == z.uid else 0})
    return {"relacje": wynik}


@trasa("POST", "/api/relacje")
def zapros(z):
    k = S.konto_po(z.dane().get("email", ""))
    if not k:
        raise Blad(404, "Nie znaleziono użytkownika")
    if k["id"] == z.uid:
        raise Blad(400, "Nie możesz zaprosić samego siebie")
    if any({r["inicjator"], r["partner"]} == {z.uid, k["id"]} for r in S.relacje.values()):
        raise Blad(409, "Zaproszenie lub współpraca już istnieje")
    i = S.nowe_id("r")
    S.relacje[i] = {"id": i, "inicjator": z.uid, "partner": k["id"], "status": "oczekuje", "domyslna_widocznosc": "prywatne"}
    return 201, {"ok": True, "id": i}


@trasa("PUT", r"/api/relacje/(\d+)/(akceptuj|odrzuc)")
def odpowiedz_na_zaproszenie(z, rid, co):
    r = relacja(rid, z.uid)
    if r["partner"] != z.uid or r["status"] != "oczekuje":
        raise Blad(409, "To zaproszenie nie czeka na Twoją odpowiedź")
    if co == "akceptuj":
        r["status"] = "aktywna"
    else:
        del S.relacje[r["id"]]
    return {"ok": True}


@trasa("DELETE", r"/api/relacje/(\d+)")
def zakoncz_relacje(z, rid):
    r = relacja(rid, z.uid)
    del S.relacje[r["id"]]
    para = {r["inicjator"], r["partner"]}
    S.udostepnienia = {(w, u) for w, u in S.udostepnienia
                       if not (u in para and w in S.wydarzenia and S.wydarzenia[w]["autor_id"] in para - {u})}
    return {"ok": True}


@trasa("PUT", r"/api/relacje/(\d+)/widocznosc")
def widocznosc_relacji(z, rid):
    r, v = relacja(rid, z.uid), z.dane().get("domyslna_widocznosc")
    if v not in WIDOCZNOSCI:
        raise Blad(400, "Nieznana widoczność")
    r["domyslna_widocznosc"] = v
    return {"ok": True}


@trasa("GET", "/api/profil")
def profil(z):
    k = S.konta[z.uid]
    return {"profil": {"id": k["id"], "imie": k["imie"], "email": k["email"], "login": k["login"], "avatar_url": None,
                       "ikona": k["ikona"], "ikony": S.dane.get("ikony", []), "chat_email_powiadomienia": k["chat_email"],
                       "chat_push_powiadomienia": k["chat_push"]}}


@trasa("PUT", "/api/profil")
def zapisz_profil(z):
    k, d = S.konta[z.uid], z.dane()
    imie, email = str(d.get("imie") or "").strip(), str(d.get("email") or "").strip()
    if not imie:
        raise Blad(400, "Podaj imię")
    if email and not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
        raise Blad(400, "Nieprawidłowy adres e-mail")
    if "ikona" in d and d["ikona"] not in S.dane.get("ikony", []):
        raise Blad(400, "Nieznana ikona")
    k.update(imie=imie, email=email)
    if "ikona" in d:
        k["ikona"] = d["ikona"] or None
    if "chat_email_powiadomienia" in d:
        k["chat_email"] = bool(d["chat_email_powiadomienia"])
    return {"ok": True, "imie": imie}


@trasa("PUT", "/api/profil/powiadomienia")
def zapisz_powiadomienia(z):
    d = z.dane()
    if not all(isinstance(d.get(x), bool) for x in ("chat_email_powiadomienia", "chat_push_powiadomienia")):
        raise Blad(400, "Podaj oba ustawienia jako true/false")
    S.konta[z.uid].update(chat_email=d["chat_email_powiadomienia"], chat_push=d["chat_push_powiadomienia"])
    return {"ok": True}


@trasa("GET", "/api/ustawienia-uzytkownika")
def ustawienia(z):
    return {"ustawienia": dict(S.konta[z.uid]["ustawienia"])}


@trasa("PUT", "/api/ustawienia-uzytkownika")
def zapisz_ustawienia(z):
    d = z.dane()
    if not d or any(isinstance(v, (dict, list)) or v is None for v in d.values()):
        raise Blad(400, "Podaj ustawienia jako klucz: wartość")
    S.konta[z.uid]["ustawienia"].update({k: str(v).lower() if isinstance(v, bool) else str(v) for k, v in d.items()})
    return {"ok": True}


# ---------------------------------------------------------------- tickets

def zgl(zid, uid):
    g = S.zgloszenia.get(int(zid))
    if not g or (g["autor_id"] != uid and S.konta[uid]["rola"] != "admin"):
        raise Blad(404, "Nie ma takiego zgłoszenia")
    return g


def zgl_json(g, uid, pelne=False):
    a = S.konta[g["autor_id"]]
    o = {"id": g["id"], "tytul": g["tytul"], "typ": g["typ"], "typ_etykieta": TYPY_ZGL[g["typ"]], "status": g["status"],
         "status_etykieta": STATUSY_ZGL[g["status"]], "created_at": g["created_at"], "updated_at": g["updated_at"],
         "wpisow": len(g["wpisy"]), "autor_imie": a["imie"], "autor_login": a["login"], "moje": 1 if a["id"] == uid else 0}
    if pelne:
        o["autor_email"] = a["email"]
        o["wpisy"] = [dict(w, autor_imie=None if w["autor_typ"] == "ai" else S.konta[w["autor_id"]]["imie"],
                           autor_login=None if w["autor_typ"] == "ai" else S.konta[w["autor_id"]]["login"])
                      for w in g["wpisy"]]
    return o


def nowy_wpis(g, uid, tresc, ai=False):
    w = {"id": S.nowe_id("wz"), "tresc": tresc, "autor_id": uid, "created_at": fmt(teraz()),
         "autor_typ": "ai" if ai else "admin" if S.konta[uid]["rola"] == "admin" else "user"}
    if ai:  # tokens estimated from the text: the thread so far in, this answer out
        c = S.dane.get("ai", {})
        t_in, t_out = 1 + sum(len(x["tresc"]) for x in g["wpisy"]) // 4, 1 + len(tresc) // 4
        w.update(tokeny_input=t_in, tokeny_output=t_out, model=c.get("model"),
                 cost_usd=round((t_in * c.get("usd_za_1m_wejscie", 0) + t_out * c.get("usd_za_1m_wyjscie", 0)) / 1e6, 6))
    g["wpisy"].append(w)
    g["updated_at"] = w["created_at"]


@trasa("GET", "/api/zgloszenia")
def zgloszenia(z):
    admin = S.konta[z.uid]["rola"] == "admin"
    lista = sorted((g for g in S.zgloszenia.values() if admin or g["autor_id"] == z.uid),
                   key=lambda g: (g["updated_at"], g["id"]), reverse=True)
    return {"czy_admin": admin, "zgloszenia": [zgl_json(g, z.uid) for g in lista]}


@trasa("POST", "/api/zgloszenia")
def nowe_zgloszenie(z):
    d = z.dane()
    tytul, tresc, typ = str(d.get("tytul") or "").strip(), str(d.get("tresc") or "").strip(), d.get("typ") or "inne"
    if not tytul or not tresc:
        raise Blad(400, "Podaj tytuł i treść")
    if typ not in TYPY_ZGL:
        raise Blad(400, "Nieznany typ zgłoszenia")
    g = {"id": S.nowe_id("zg"), "autor_id": z.uid, "tytul": tytul, "typ": typ, "status": "nowe",
         "created_at": fmt(teraz()), "updated_at": fmt(teraz()), "wpisy": []}
    nowy_wpis(g, z.uid, tresc)
    S.zgloszenia[g["id"]] = g
    return 201, {"ok": True, "id": g["id"]}


@trasa("GET", r"/api/zgloszenia/(\d+)")
def zgloszenie(z, zid):
    return {"czy_admin": S.konta[z.uid]["rola"] == "admin", "usd_pln_rate": S.dane.get("usd_pln_rate", 4.05),
            "zgloszenie": zgl_json(zgl(zid, z.uid), z.uid, pelne=True)}


@trasa("POST", r"/api/zgloszenia/(\d+)/wpis")
def wpis_zgloszenia(z, zid):
    g, d = zgl(zid, z.uid), z.dane()
    tresc, ai = str(d.get("tresc") or "").strip(), d.get("jako_ai") is True
    if not tresc:
        raise Blad(400, "Wpis nie może być pusty")
    if ai and S.konta[z.uid]["rola"] != "admin":
        raise Blad(403, "Tylko administrator może dodać wpis AI")
    nowy_wpis(g, z.uid, tresc, ai)
    return 201, {"ok": True}


@trasa("POST", r"/api/zgloszenia/(\d+)/status")
def status_zgloszenia(z, zid):
    g, status = zgl(zid, z.uid), z.dane().get("status")
    if S.konta[z.uid]["rola"] != "admin":
        raise Blad(403, "Tylko administrator zmienia status")
    if status not in STATUSY_ZGL:
        raise Blad(400, "Nieznany status")
    g.update(status=status, updated_at=fmt(teraz()))
    return {"ok": True}


# ---------------------------------------------------------------- chat

@trasa("GET", "/api/chat/start")
def chat_start(z):
    k = S.konta[z.uid]
    pokoje = [S.pokoj_json(p, z.uid) for p in S.pokoje.values() if not p["uczestnicy"] or z.uid in p["uczestnicy"]]
    return {"pokoje": pokoje, "emotikony": S.emotikony(z.uid),
            "uzytkownicy": [{"id": u["id"], "login": u["login"], "imie": u["imie"], "nazwa": u["imie"] or u["login"],
                             "ikona": u["ikona"]} for u in S.konta.values()],
            "ja": {"id": k["id"], "login": k["login"], "imie": k["imie"], "rola": k["rola"]}}


def lista_wiadomosci(z, p, wybrane, od):
    wybrane = sorted(wybrane, key=lambda m: m["id"])
    wybrane = [m for m in wybrane if m["id"] > od] if od else wybrane[-OSTATNIE_CHAT:]
    w_pokoju = [m["id"] for m in S.wiadomosci.values() if m["pokoj_id"] == p["id"]]
    return {"wiadomosci": [S.wiad_json(m, z.uid) for m in wybrane],
            "last_id": max([od] + [m["id"] for m in wybrane]), "last_room_id": max(w_pokoju, default=0)}


@trasa("GET", r"/api/chat/pokoje/([^/]+)/wiadomosci")
def chat_wiadomosci(z, slug):
    p = S.pokoj(slug, z.uid)
    return lista_wiadomosci(z, p, [m for m in S.wiadomosci.values() if m["pokoj_id"] == p["id"] and not m["watek_root_id"]],
                            liczba(z.q.get("od") or 0, "od"))


def korzen_watku(p, token):
    r = next((m for m in S.wiadomosci.values() if m["pokoj_id"] == p["id"] and not m["watek_root_id"]
              and m["watek_token"] == token), None)
    if not r:
        raise Blad(404, "Nie ma takiego wątku")
    return r


@trasa("GET", r"/api/chat/pokoje/([^/]+)/watki/([^/]+)")
def chat_watek(z, slug, token):
    p = S.pokoj(slug, z.uid)
    r = korzen_watku(p, token)
    o = lista_wiadomosci(z, p, [m for m in S.wiadomosci.values() if m["watek_root_id"] == r["id"]],
                         liczba(z.q.get("od") or 0, "od"))
    return dict(o, root=S.wiad_json(r, z.uid))


@trasa("POST", r"/api/chat/pokoje/([^/]+)/przeczytane")
def chat_przeczytane(z, slug):
    p = S.pokoj(slug, z.uid)
    ost = liczba(z.dane().get("last_id"), "last_id")
    S.odczyty[(z.uid, p["id"])] = max(S.odczyty.get((z.uid, p["id"]), 0), ost)
    return {"ok": True}


@trasa("POST", r"/api/chat/pokoje/([^/]+)/(?:wiadomosci|watki/([^/]+))")
def chat_wyslij(z, slug, token=None):
    p = S.pokoj(slug, z.uid)
    r = korzen_watku(p, token) if token else None
    if "multipart/" in z.headers.get("Content-Type", ""):
        czesci = z.czesci()
        pola = {c["nazwa"]: c["dane"].decode("utf-8", "replace") for c in czesci if c["plik"] is None}
        pliki = [c for c in czesci if c["nazwa"] == "pliki[]" and c["plik"] is not None]
    else:
        pola, pliki = z.dane(), []
    tresc = str(pola.get("tresc") or "").strip()
    if not tresc and not pliki:
        raise Blad(400, "Wiadomość jest pusta")
    odp = pola.get("reply_to_id")
    if odp not in (None, "", 0, "0"):
        cel = S.wiadomosci.get(liczba(odp, "reply_to_id"))
        if not cel or cel["pokoj_id"] != p["id"]:
            raise Blad(400, "Nie ma wiadomości, na którą odpowiadasz")
        odp = cel["id"]
    else:
        odp = None
    m = {"id": S.nowe_id("m"), "pokoj_id": p["id"], "autor_id": z.uid, "tresc": tresc, "created_at": fmt(teraz()),
         "usunieta": False, "usunieto_at": None, "reply_to_id": odp, "watek_root_id": r and r["id"],
         "watek_token": r["watek_token"] if r else secrets.token_hex(8), "reakcje": {}}
    S.wiadomosci[m["id"]] = m
    for c in pliki:
        S.nowy_zalacznik(c, wiadomosc_id=m["id"])
    wynik = {"wiadomosc": S.wiad_json(m, z.uid)}
    if r:  # the client reads "root" as an object when present, so a room message leaves it out
        wynik["root"] = S.wiad_json(r, z.uid)
    return 201, wynik


@trasa("POST", r"/api/chat/wiadomosci/(\d+)/przypomnienie")
def chat_przypomnienie(z, mid):
    m, minuty = S.wiad(mid, z.uid), liczba(z.dane().get("minuty"), "minuty")
    if minuty <= 0:
        raise Blad(400, "Podaj liczbę minut większą od zera")
    p = {"id": len(S.przyp_chat) + 1, "uid": z.uid, "wiadomosc_id": m["id"],
         "data_przypomnienia": fmt(teraz() + timedelta(minutes=minuty))}
    S.przyp_chat.append(p)
    return 201, {"przypomnienie": p}


@trasa("DELETE", r"/api/chat/wiadomosci/(\d+)")
def chat_usun(z, mid):
    m = S.wiad(mid, z.uid)
    if m["autor_id"] != z.uid:
        raise Blad(403, "Możesz usunąć tylko własną wiadomość")
    if not m["usunieta"]:
        m.update(usunieta=True, tresc="", usunieto_at=fmt(teraz()))
    return {"ok": True, "wiadomosc": S.wiad_json(m, z.uid)}


@trasa("POST", r"/api/chat/wiadomosci/(\d+)/reakcje")
def chat_reakcja(z, mid):
    m, emoji = S.wiad(mid, z.uid), str(z.dane().get("emoji") or "").strip()
    if not emoji or len(emoji) > 16:
        raise Blad(400, "Podaj emoji")
    if m["usunieta"]:
        raise Blad(400, "Wiadomość została usunięta")
    kto = m["reakcje"].setdefault(emoji, [])
    kto.remove(z.uid) if z.uid in kto else kto.append(z.uid)
    return {"wiadomosc": S.wiad_json(m, z.uid)}


@trasa("POST", "/api/chat/prywatne")
def chat_prywatny(z):
    inny = liczba(z.dane().get("uzytkownik_id"), "uzytkownik_id")
    if inny not in S.konta:
        raise Blad(404, "Nie ma takiego użytkownika")
    if inny == z.uid:
        raise Blad(400, "Nie możesz rozmawiać sam ze sobą")
    para = sorted((z.uid, inny))
    p = next((p for p in S.pokoje.values() if p["uczestnicy"] == para), None)
    if not p:
        i = S.nowe_id("p")
        p = S.pokoje[i] = {"id": i, "slug": "prywatny-%d-%d" % tuple(para), "nazwa": None, "ikona": None,
                           "opis": "Rozmowa prywatna", "typ": "prywatny", "uczestnicy": para}
    return {"pokoj": S.pokoj_json(p, z.uid)}


@trasa("POST", "/api/emotikony/uzycie")
def emoji_uzycie(z):
    emoji = str(z.dane().get("emoji") or "").strip()
    if not emoji or len(emoji) > 16:
        raise Blad(400, "Podaj emoji")
    S.emoji_uzycia[z.uid] = [emoji] + [e for e in S.emoji_uzycia.get(z.uid, []) if e != emoji]
    return {"emotikony": S.emotikony(z.uid)}


@trasa("GET", r"/api/chat/zalaczniki/(\d+)/pobierz")
def chat_zalacznik(z, zid):
    zal = S.zalaczniki.get(int(zid))
    if not zal or "wiadomosc_id" not in zal or S.wiad(zal["wiadomosc_id"], z.uid)["usunieta"]:
        raise Blad(404, "Nie ma takiego załącznika")
    return Surowe(zal["dane"], zal["mime"])


# ---------------------------------------------------------------- HTTP

class Obsluga(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *a):
        pass

    def czytaj_cialo(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            dane = bytearray()
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(dane)
                dane += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def dane(self):
        try:
            d = json.loads(self.cialo or b"{}")
        except ValueError:
            raise Blad(400, "Nieprawidłowy JSON")
        if not isinstance(d, dict):
            raise Blad(400, "Oczekiwano obiektu JSON")
        return d

    def czesci(self):
        m = re.search(r'boundary="?([^";]+)"?', self.headers.get("Content-Type", ""))
        if not m:
            raise Blad(400, "Oczekiwano multipart/form-data")
        wynik = []
        for kawalek in self.cialo.split(b"--" + m[1].encode())[1:]:
            if kawalek.startswith(b"--"):
                break
            naglowki, _, dane = kawalek[2:].partition(b"\r\n\r\n")
            h = naglowki.decode("utf-8", "replace")
            nazwa, plik = re.search(r'(?<!file)name="([^"]*)"', h), re.search(r'filename="([^"]*)"', h)
            typ = re.search(r"(?im)^content-type:\s*([^\s;]+)", h)
            wynik.append({"nazwa": nazwa and nazwa[1], "plik": plik and plik[1], "mime": typ and typ[1],
                          "dane": dane[:-2] if dane.endswith(b"\r\n") else dane})
        return wynik

    def sesja(self):
        token = next((v for k, _, v in (c.strip().partition("=") for c in self.headers.get("Cookie", "").split(";"))
                      if k == COOKIE), None)
        s = S.sesje.get(token)
        if s and s["klient"] == "android":
            try:
                ttl = int(S.konta[s["uid"]]["ustawienia"].get("sesja_android_ttl_dni") or 7)
            except ValueError:
                ttl = 7
            if teraz() - s["uzyta"] > timedelta(days=ttl):
                S.sesje.pop(token)
                s = None
        if not s:
            raise Blad(401, "Niezalogowany")
        s["uzyta"] = teraz()
        return s["uid"]

    def obsluz(self):
        adres = urlsplit(self.path)
        self.cialo, self.naglowki_odp = self.czytaj_cialo(), []
        self.q = {k: v[0] for k, v in parse_qs(adres.query, keep_blank_values=True).items()}
        try:
            trafienia = [(met, f, m, publ) for met, wzor, f, publ in TRASY if (m := wzor.fullmatch(adres.path))]
            pasuje = [t for t in trafienia if t[0] == self.command]
            if not pasuje:
                raise Blad(405, "Niedozwolona metoda") if trafienia else Blad(404, "Nie znaleziono")
            _, f, m, publiczna = pasuje[0]
            with ZAMEK:
                self.uid = None if publiczna else self.sesja()
                wynik = f(self, *[g and unquote_plus(g) for g in m.groups()])
            kod, obj = wynik if isinstance(wynik, tuple) else (200, wynik)
        except Blad as b:
            kod, obj = b.kod, {"blad": b.tekst}
        except Exception:
            traceback.print_exc()
            kod, obj = 500, {"blad": "Błąd serwera"}
        if isinstance(obj, Surowe):
            cialo, typ = obj.dane, obj.mime
        else:
            cialo, typ = json.dumps(obj, ensure_ascii=False).encode(), "application/json; charset=utf-8"
        self.send_response(kod)
        self.send_header("Content-Type", typ)
        self.send_header("Content-Length", str(len(cialo)))
        for k, v in self.naglowki_odp:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(cialo)

    do_GET = do_POST = do_PUT = do_DELETE = obsluz


def main():
    a = argparse.ArgumentParser(description="Stand-in for the planner's backend server (not the real server).")
    a.add_argument("--port", type=int, default=8765)
    a.add_argument("--dane", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "dane.json"))
    args = a.parse_args()
    global S
    with open(args.dane, encoding="utf-8") as f:
        S = Stan(json.load(f), os.path.dirname(os.path.abspath(args.dane)))
    serwer = ThreadingHTTPServer(("127.0.0.1", args.port), Obsluga)
    print(f"PORT {serwer.server_address[1]}", flush=True)
    try:
        serwer.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
