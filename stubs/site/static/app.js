document.addEventListener('submit', function (event) {
    event.preventDefault();
    var form = event.target;
    var request = new XMLHttpRequest();
    request.open('POST', form.action);
    request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
    request.send(new URLSearchParams(new FormData(form)).toString());
});
